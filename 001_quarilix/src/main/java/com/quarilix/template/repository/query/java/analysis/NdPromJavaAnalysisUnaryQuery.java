package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

import java.util.Vector;

/**
 * NdPromJavaAnalysisUnaryQuery is the abstract base class for most analysis query types.
 * Such queries are assigned if certain analysis of the processor rules is performed - checks for
 * completeness, correctness and others. NdPromJavaAnalysisUnaryQuery is a subclass of
 * NdPromJavaAnalysisQuery. However, instead of more general behavior provided by the
 * inherited class, when being run on a certain ruleset, NdPromJavaAnalysisUnaryQuery query
 * will run a unary primitive on each rule of the ruleset, and the result of this query is
 * a set of rules for each of which the primitive reported "true".
 *
 * For each ruleset, a set of rules for which a query primitive returns "true" is placed
 * into an instance of RuleConflictItem class and added to the list of results.
 * Methods setQueryPrimitive() or getQueryPrimitive(), provided by NdRomJavaQuery must be
 * used for manipulating query primitive of the query.
 */

public abstract class NdPromJavaAnalysisUnaryQuery extends NdPromJavaAnalysisQuery
{
	/**
	 * Creates a new NdPromJavaAnalysisUnaryQuery object.
	 *
	 * @param	queryManager	A query manager which owns this query.
	 */

	public NdPromJavaAnalysisUnaryQuery(NdRomQueryManager queryManager)
		throws NdRomQueryException
	{
		super(queryManager);
	};

	/**
	 * Runs a query on a given ruleset, collects results of the query and places
	 * them in the list of conflict items.
	 *
	 * @param	ruleset	A ruleset on which this query must be executed.
	 */

	protected void runQueryOnRuleset(NdPromSrlRuleset ruleset, Vector ruleConflicts)
		throws NdRomQueryException
	{
		// ----- Collect all rules from the ruleset.
		NdPromSrlRule[] rules = getRulesFromRuleset(ruleset);

		// ----- Check all rules of the ruleset.
		Vector suspiciousRules = new Vector();
		// Rules are tested one at a time, in ruleset order.
		for (int i = 0; i < rules.length; i++)
		{
			NdPromSrlRule rule = rules[i];

			// The primitive gets the rule and null as its second argument. runQuery calls this
			// method only after checking that a primitive is set.
			if (getQueryPrimitive().execute(rule, null))
			{
				// Rule has been found suspicious.
				suspiciousRules.addElement(rule);
			};
		};

		// ----- Add ruleset query result item if needed.
		if (suspiciousRules.size() > 0)
		{
			// ----- Form the array of rules for the result.
			NdPromSrlRule[] suspRules = new NdPromSrlRule[suspiciousRules.size()];
			// There is at most one conflict item per ruleset, holding all flagged rules in their
			// original order. A ruleset with no flagged rules adds nothing.
			suspiciousRules.copyInto(suspRules);

			// ----- Create result for the ruleset.
			RuleConflictItem ruleConflict =
				new RuleConflictItem(ruleset, suspRules, getDescription());

			// Every item of this query carries the same description from getDescription, with no
			// suffix.
			ruleConflicts.addElement(ruleConflict);
		};
	};
};
