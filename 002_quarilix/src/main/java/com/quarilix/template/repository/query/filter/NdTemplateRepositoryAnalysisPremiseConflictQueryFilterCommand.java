package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This filter command adds rules to the result list that are worth examining since there is more than one premise with identical consequences.
 */
public class NdTemplateRepositoryAnalysisPremiseConflictQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand
{
	private NdTemplateRepositoryElement element;

//	--------------------------------------------------------------------------------
	/**
	 * An object that represents the two rule blocks. Instances can be used as keys in a hashtable.
	 */
	private static class BranchKey extends Object
	{
		/**
		 * Holds the whole rule, but equality looks only at its then and else statements, never at
		 * the condition.
		 */
		private NdTemplateRepositorySrlRule rule;

		BranchKey( NdTemplateRepositorySrlRule rule )
		{
			this.rule = rule;
		}

		private boolean statementsEqual( NdTemplateRepositorySrlStmt[] stmts1, NdTemplateRepositorySrlStmt[] stmts2 )
		{
			// Null matches only null, so a null block and a zero-length block are not equal here.
			if( stmts1 == null && stmts2 == null )
				return true;

			if( stmts1 == null || stmts2 == null || stmts2.length != stmts1.length )
				return false;

			// Statements are compared pairwise in order; the same statements in a different order
			// count as a different block.
			for( int s = 0; s < stmts2.length; s++ )
			{
				if( !NdBaseObject.areEqual( stmts1[s], stmts2[s] ) )
					return false;
			}

			return true;
		}

		private boolean thenBranchEqual( NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2 )
		{
			NdTemplateRepositorySrlStmt[] stmts1 = rule1.getSrlRuleBody().getThenSrlStmts();
			NdTemplateRepositorySrlStmt[] stmts2 = rule2.getSrlRuleBody().getThenSrlStmts();

			return statementsEqual( stmts2, stmts1 );
		}

		private boolean elseBranchEqual( NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2 )
		{
			NdTemplateRepositorySrlStmt[] stmts1 = rule1.getSrlRuleBody().getElseSrlStmts();
			NdTemplateRepositorySrlStmt[] stmts2 = rule2.getSrlRuleBody().getElseSrlStmts();

			return statementsEqual( stmts2, stmts1 );
		}

		public boolean equals( Object other )
		{
			if( !( other instanceof BranchKey ) )
				return false;

			BranchKey key = (BranchKey)other;

			if( !( thenBranchEqual( key.rule, this.rule ) && elseBranchEqual( key.rule, this.rule ) ) )
				return false;

			return true;
		}

		public int hashCode()
		{
			// A constant hash stays consistent with the block-based equals; all keys share one
			// bucket.
			return 1;
		}
	}

//	--------------------------------------------------------------------------------
	/**
	 * A rule compared by its condition expression. Instances of this can be used as keys in a hash table.
	 */
	private static class ConditionKey extends Object
	{
		/**
		 * Two keys are equal when their rules' condition expressions are equal by
		 * NdBaseObject.areEqual, whatever their blocks.
		 */
		private NdTemplateRepositorySrlRule rule;

		ConditionKey( NdTemplateRepositorySrlRule rule )
		{
			this.rule = rule;
		}

		private boolean conditionEquals( NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2 )
		{
			NdTemplateRepositorySrlExpr expr2 = rule2.getSrlRuleBody().getConditionSrlExpr();
			return NdBaseObject.areEqual( rule1.getSrlRuleBody().getConditionSrlExpr(), expr2 );
		}

		public boolean equals( Object other )
		{
			if( !( other instanceof ConditionKey ) )
				return false;

			ConditionKey key = (ConditionKey)other;

			if( this.conditionEquals( key.rule, this.rule ) )
				return true;

			return false;
		}

		public int hashCode()
		{
			// A constant hash stays consistent with the condition-based equals; all keys share one
			// bucket.
			return 1;
		}
	}

//	--------------------------------------------------------------------------------
	protected void executeOnRuleSet( NdTemplateRepositorySrlRulesetEntity curRuleset, Vector ruleMatchGroups )
	{
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset( curRuleset );

		// A branch key references the ThenSrlStmt and ElseSrlStmt instances.
		// If any key results in a rule listing of 2 or more rules, then there are rules with the same block of code.
		Hashtable blocksHash = new Hashtable();
		for( int r = 0; r < rules.length; r++ )
		{
			NdTemplateRepositorySrlRule rule = rules[r];
			BranchKey branchKey = new BranchKey( rule );
			Vector branchRules = (Vector)blocksHash.get( branchKey );
			if( branchRules == null )
			{
				branchRules = new Vector();
				blocksHash.put( branchKey, branchRules );
			}
			branchRules.addElement( rule );
		}
		// Cleared for each block group: within a group the first rule seen with a given condition
		// is kept, and any later rule with an equal condition is dropped.
		Hashtable conditionsHash = new Hashtable();
		Enumeration keys = blocksHash.keys();
		while( keys.hasMoreElements() )
		{
			Object key = keys.nextElement();
			Vector branchRules = (Vector)blocksHash.get( key );
			// Check for a series of rules with the same block of code.
			if( branchRules.size() > 1 )
			{
				// Eliminate rules with redundant conditions.
				Vector viableRules = new Vector();
				conditionsHash.clear();
				// Example: rules A, B and C share identical blocks and A and B have equal
				// conditions; A and C remain, giving a group of two. With only A and B, one rule
				// remains and nothing is reported.
				for( int i = 0; i < branchRules.size(); i++ )
				{
					NdTemplateRepositorySrlRule rule = (NdTemplateRepositorySrlRule)branchRules.elementAt( i );
					ConditionKey conditionKey = new ConditionKey( rule );
					Object testRule = conditionsHash.get( conditionKey );
					if( testRule == null )
					{
						viableRules.addElement( rule );
						conditionsHash.put( conditionKey, rule );
					}
				}
				// If we still have two or more rules, then we have a hit.
				if( viableRules.size() > 1 )
				{
					NdTemplateRepositorySrlRule[]ruleArray = new NdTemplateRepositorySrlRule[viableRules.size()];
					viableRules.copyInto( ruleArray );
					RuleMatchGroup ruleMatchGroup = new RuleMatchGroup( curRuleset, ruleArray, NdStrings.getString( "PremiseConflictDetails" ) );
					ruleMatchGroups.addElement( ruleMatchGroup );
				}
			}
		}
    }

}
