/*
 * Flags each rule in a rule set whose condition expression is a built-in constant holding the
 * false value. executeOnRuleSet fetches the rules with getRulesFromRuleset and tests each
 * condition with isFalseConstant. It appends at most one RuleMatchGroup, holding every hit, to the
 * caller's vector.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstBuiltIn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;

import java.util.Vector;

/**
 * Search filter that locates rules whose premise is the built-in constant false.
 */
public class NdTemplateRepositoryAnalysisFalsePremiseQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
{
//	--------------------------------------------------------------------------------
//	Implementation
//	--------------------------------------------------------------------------------

	private boolean isFalseConstant( NdTemplateRepositorySrlExpr srlExpr )
	{
		// Any other expression stays false here, and so does a null condition, because instanceof
		// is false for null.
		boolean result = false;
		if( srlExpr instanceof NdTemplateRepositorySrlConstBuiltIn )
		{
			NdTemplateRepositorySrlConstBuiltIn cExpr = (NdTemplateRepositorySrlConstBuiltIn) srlExpr;
			// Built-in constant value 2 is false.
			result = cExpr.getValue() == 2;
		}
		return result;
	}

//	--------------------------------------------------------------------------------
	/**
	 * Search the given rule set for always-false premises. This simply locates rules where the predicate is the constant value false.
	 */
	@Override
	 protected void executeOnRuleSet( NdTemplateRepositorySrlRulesetEntity curRuleset, Vector ruleMatchGroups )
	 {
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset( curRuleset );
		Vector matchedRules = new Vector();
		for( int i = 0; i < rules.length; i++ )
		{
			// Only the top-level condition is tested, so a false constant nested inside an AND or
			// a comparison is not matched.
			if( isFalseConstant( rules[i].getSrlRuleBody().getConditionSrlExpr() ) )
			{
				// Hits are kept in the order getRulesFromRuleset returns them, and the group lists
				// them in that order.
				matchedRules.addElement( rules[i] );
			}
		}
		// With no hits the method adds nothing, so the caller never receives an empty group.
		if( matchedRules.size() > 0 )
		{
			NdTemplateRepositorySrlRule[]ruleArray = new NdTemplateRepositorySrlRule[matchedRules.size()];
			// copyInto needs an array at least as long as the vector, which the size taken just
			// above guarantees.
			matchedRules.copyInto( ruleArray );
			RuleMatchGroup ruleMatchGroup = new RuleMatchGroup( curRuleset, ruleArray, NdStrings.getString( "FalsePremiseDetails" ) );
			ruleMatchGroups.addElement( ruleMatchGroup );
		}
    }

}
