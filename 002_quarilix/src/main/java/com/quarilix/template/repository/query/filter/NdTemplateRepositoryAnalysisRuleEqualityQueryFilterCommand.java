/*
 * Reports, for each ruleset, groups of two or more rules whose condition, THEN statements and ELSE
 * statements are all equal. executeOnRuleSet gets the ruleset's rules from the base class and
 * wraps each in a RuleEqualityKey. It collects rules under matching keys into Vectors in a
 * Hashtable, then adds each group of two or more to results as a RuleMatchGroup with a details
 * string. All grouping rests on RuleEqualityKey.equals, since every key shares one hash code.
 */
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

public class NdTemplateRepositoryAnalysisRuleEqualityQueryFilterCommand
extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand {

	private NdTemplateRepositoryElement scope;

	protected void executeOnRuleSet(NdTemplateRepositorySrlRulesetEntity ruleSet,
		Vector results)
	{
		// Only items that are rules are kept, in ruleset order, so each group lists its rules in
		// that order.
		NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset (ruleSet);

		// Accumulate rules into groups that have matching conditions, THEN and ELSE statements
		Hashtable equalityGroups = new Hashtable ();
		for (int i = 0; i < rules.length; i++)
		{
			NdTemplateRepositorySrlRule rule = rules [i];
			RuleEqualityKey key = new RuleEqualityKey (rule);
			// The lookup compares the new key with existing keys through equals, so the first rule
			// of each kind remains that group's key.
			Vector group = (Vector)(equalityGroups.get (key));
			if (group == null)
			{
				group = new Vector ();
				equalityGroups.put (key, group);
			}
			group.addElement (rule);
		}

		// Each group that has more than one member is added as an element in the "results" vector
		Enumeration e = equalityGroups.keys ();
		while (e.hasMoreElements ())
		{
			Vector group = (Vector)(equalityGroups.get (e.nextElement ()));
			// Example: for rules A, B and C where A and C match, the result is one group [A, C],
			// and B's single-member group is dropped.
			if (group.size () > 1)
			{
				NdTemplateRepositorySrlRule[] groupRules = new NdTemplateRepositorySrlRule [group.size ()];
				group.copyInto (groupRules);
				// Groups are added in Hashtable enumeration order, which need not follow the order
				// of the rules.
				results.addElement (new NdTemplateRepositoryAnalysisRulesetQueryFilterCommand.RuleMatchGroup (ruleSet, groupRules, NdStrings.getString ("RuleEqualityDetails")));
			}
		}
	}

	/**
	 * This class is used as the key to a group of rules that have identical
	 * conditions and identical THEN and ELSE statement blocks.
	 */
	private static class RuleEqualityKey {
		private NdTemplateRepositorySrlRule rule;

		RuleEqualityKey (NdTemplateRepositorySrlRule rule)
		{
			this.rule = rule;
		}

		private boolean conditionsEqual (NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2)
		{
			NdTemplateRepositorySrlExpr condition2 = rule2.getSrlRuleBody ().getConditionSrlExpr ();
			NdTemplateRepositorySrlExpr condition1 = rule1.getSrlRuleBody ().getConditionSrlExpr ();
			return (NdBaseObject.areEqual (condition1, condition2));
		}

		/**
		 * Two null arrays are equal, while a null array and a non-null one, even an empty one, are
		 * not. Otherwise the lengths must match and the elements are compared pairwise, stopping
		 * at the first difference.
		 */
		private boolean statementsEqual (NdTemplateRepositorySrlStmt[] stmts1, NdTemplateRepositorySrlStmt[] stmts2)
		{
			boolean isEqual = true;

			if ((stmts1 == null) && (stmts2 == null))
			{
				isEqual = true;
			}
			else if ((stmts1 != null) && (stmts2 != null) && (stmts2.length == stmts1.length))
			{
				for (int i = 0; i < stmts2.length; i++)
				{
					if (!NdBaseObject.areEqual (stmts1 [ i ], stmts2 [ i ]))
					{
						return (false);
					}
				}
			}
			else
			{
				isEqual = false;
			}

			return (isEqual);
		}

		private boolean thenStatementsEqual (NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2)
		{
			NdTemplateRepositorySrlStmt[] thenStmts1 = rule1.getSrlRuleBody ().getThenSrlStmts ();
			NdTemplateRepositorySrlStmt[] thenStmts2 = rule2.getSrlRuleBody ().getThenSrlStmts ();
			return (statementsEqual (thenStmts2, thenStmts1));
		}

		private boolean elseStatementsEqual (NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2)
		{
			NdTemplateRepositorySrlStmt[] elseStmts1 = rule1.getSrlRuleBody ().getElseSrlStmts ();
			NdTemplateRepositorySrlStmt[] elseStmts2 = rule2.getSrlRuleBody ().getElseSrlStmts ();
			return (statementsEqual (elseStmts2, elseStmts1));
		}

		public boolean equals (Object obj)
		{
			if (!(obj instanceof RuleEqualityKey))
			{
				return (false);
			}

			RuleEqualityKey key = (RuleEqualityKey)obj;

			boolean equals = false;
			// The checks run in order and stop at the first failure, so THEN and ELSE blocks are
			// read only when the conditions match.
			if (conditionsEqual (key.rule, this.rule) && thenStatementsEqual (key.rule, this.rule) && elseStatementsEqual (key.rule, this.rule))
			{
				equals = true;
			}

			return (equals);
		}

		/**
		 * One constant value keeps the equals and hashCode contract for any pair of equal keys,
		 * but each get or put then scans every key.
		 */
		public int hashCode ()
		{
			return (1); // Force all keys into the same hash bucket so that equals() decides the grouping
		}
	}
}
