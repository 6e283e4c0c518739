package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;

import java.util.Vector;

/**
 * Search filter that detects rules with no action statements.
 */
public class NdTemplateRepositoryAnalysisEmptyRuleSetQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
{
//	--------------------------------------------------------------------------------
//	Implementation
//	--------------------------------------------------------------------------------

	private boolean isEmptyStmts( NdTemplateRepositorySrlStmt[] srlStmts )
	{
		// A null array and a zero-length array both count as empty, so a rule whose else block is
		// absent can still match.
		if( srlStmts == null || srlStmts.length == 0 )
			return true;
		return false;
	}

//	--------------------------------------------------------------------------------
	/**
	 * Search the given rule set for empty rule bodies.
	 * All rules that have an empty then and else block are collected into one match group, which is added to ruleMatchGroups.
	 */
	@Override
	 protected void executeOnRuleSet( NdTemplateRepositorySrlRulesetEntity curRuleset, Vector ruleMatchGroups )
	 {
		// Find all the rules that have empty then and else statement bodies.
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset( curRuleset );
		Vector matchedRules = new Vector();
		for( int i = 0; i < rules.length; i++ )
		{
			NdTemplateRepositorySrlStmt[] thenSrlStmts = rules[i].getSrlRuleBody().getThenSrlStmts();
			NdTemplateRepositorySrlStmt[] elseSrlStmts = rules[i].getSrlRuleBody().getElseSrlStmts();
			// Both branches must be empty; a rule with an empty then block but any else statement
			// is not reported.
			if( isEmptyStmts(thenSrlStmts) && isEmptyStmts(elseSrlStmts) )
				matchedRules.addElement( rules[i] );
		}
		// At most one group is added per rule set, and none when nothing matched, so callers never
		// receive an empty group.
		if( matchedRules.size() > 0 )
		{
			NdTemplateRepositorySrlRule[]ruleArray = new NdTemplateRepositorySrlRule[matchedRules.size()];
			matchedRules.copyInto( ruleArray );
			RuleMatchGroup ruleMatchGroup = new RuleMatchGroup( curRuleset, ruleArray, NdStrings.getString( "EmptyRuleSetDetails" ) );
			ruleMatchGroups.addElement( ruleMatchGroup );
		}
    }

}
