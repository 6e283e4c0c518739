/*
 * Flags rules whose whole condition expression is a call that names a functional item. A call
 * nested inside a larger condition is not matched, because only the top-level expression is
 * type-tested. Matching rules are gathered in rule-set order and reported together as a single
 * RuleMatchGroup, or as none when nothing matches.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;

import java.util.Vector;

/**
 * Search filter that locates rules where a functional call is used directly within the premise.
 */
public class NdTemplateRepositoryAnalysisPremiseWithFunctionalQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
{
//	--------------------------------------------------------------------------------
//	Implementation
//	--------------------------------------------------------------------------------

	//	--------------------------------------------------------------------------------
	/**
	 * Search the given rule set for premises that reference a functional directly.
	 */
	@Override
	 public void executeOnRuleSet( NdTemplateRepositorySrlRulesetEntity curRuleset, Vector ruleMatchGroups )
	 {
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset( curRuleset );
		Vector matchedRules = new Vector();
		for( int i = 0; i < rules.length; i++ )
		{
			NdTemplateRepositorySrlExpr srlExpr = rules[i].getSrlRuleBody().getConditionSrlExpr();
			if( srlExpr instanceof NdTemplateRepositorySrlCall )
			{
				// Only calls that name a functional item are matched.
				String funcExpr = ((NdTemplateRepositorySrlCall)srlExpr).getFunctionalItemName();
				// A null or empty name fails this test, so a call without a functional item name
				// is never reported.
				if( funcExpr != null && funcExpr.length() > 0 )
				{
					matchedRules.addElement( rules[i] );
				}
			}
		}
		// Each rule set adds at most one group, and only when at least one rule matched.
		if( matchedRules.size() > 0 )
		{
			NdTemplateRepositorySrlRule[]ruleArray = new NdTemplateRepositorySrlRule[matchedRules.size()];
			matchedRules.copyInto( ruleArray );
			// Every rule in the group shares one detail text, read from the string resource key.
			RuleMatchGroup ruleMatchGroup = new RuleMatchGroup( curRuleset, ruleArray, NdStrings.getString( "PremiseWithFunctionalDetails" ) );
			ruleMatchGroups.addElement( ruleMatchGroup );
		}
    }

}
