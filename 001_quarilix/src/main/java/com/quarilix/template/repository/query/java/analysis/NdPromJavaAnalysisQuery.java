package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdRomDefaultQueryManager;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.java.NdRomJavaQuery;

import java.util.Enumeration;
import java.util.Vector;

/**
 * NdPromJavaAnalysisQuery is the abstract base class for most analysis query types
 * primitive-based queries.  Such queries are assigned if certain analysis of the
 * processor rules is performed - checks for completeness, correctness and others.  All
 * analysis checks have similar call sequence.  Actual execution of a query is performed
 * for a given ruleset (an instance of NdPromSrlRuleset object).  Based on the current query
 * context of execution (the context passed with the query),
 * given ruleset may represent a directory, package or some other logical entity in which
 * the query is being executed.  In general case, the query needs to be executed on many
 * rulesets.  Therefore, execution approach is the following: the query is executed on
 * all rulesets for a given context in which results of the query are accumulated for
 * all rulesets.  Then, these results are returned to the current query session.
 *
 * This idea of running query on the set of rulesets is represented in template-type
 * methods of this class.  The class provides a method runQuery(NdRomQuerySession) which
 * represents such template.  The query is executed on all rulesets referenced in
 * the current query context.  At that, the set of rulesets is provided by a rulesets iterator.
 * Before runQuery executes, the following must be set:
 * 1) the iterator to use - through inherited method setIterator()
 * 2) the query primitive to execute it on each ruleset - through inherited
 *    method setQueryPrimitive().
 *
 * In this template-type method runQuery:
 * 1) getIterator().initialize(queryContext) is called; initialize() method of the iterator
 *    must make a list of rulesets on which the query is executed;
 * 2) runQueryOnRuleset(ruleset, ruleConflicts) is invoked for each ruleset
 *    to collect a set of results;
 * 3) Once the results are fused for all rulesets, they are set to the result set object
 *    in the current query session.
 *
 * If the scope of the query context is itself a ruleset, the query is run on that
 * ruleset only.
 */

public abstract class NdPromJavaAnalysisQuery extends NdRomJavaQuery
{
	/**
	 * RuleConflictItem is a class which represents single conflict in the
	 * results of query checks.  The conflict is located in a single ruleset, belonging
	 * to a single entity in the project.
	 */
	protected static class RuleConflictItem
	{
		private NdPromSrlRuleset ruleset;
		private NdPromSrlRule[] rules;
		private String description;
		private String suffix;

		/**
		 * Creates a new RuleConflictItem object.
		 *
		 * @param	ruleset	A ruleset in which the conflict has been found.
		 * @param	rules	Conflicting rules inside this ruleset.
		 * @param	description	A description string of the conflict.
		 */

		public RuleConflictItem(NdPromSrlRuleset ruleset, NdPromSrlRule[] rules,
			String description)
		{
			// The rules array is kept as given, not copied, so the caller and this item share it.
			this.ruleset = ruleset;
			this.rules = rules;
			this.description = description;
		}

		/**
		 * Creates a new RuleConflictItem object.
		 *
		 * @param	ruleset	A ruleset in which the conflict has been found.
		 * @param	rules	Conflicting rules inside this ruleset.
		 * @param	description	A description string of the conflict.
		 * @param	suffix	A suffix which refines description of the conflict.
		 */

		public RuleConflictItem(NdPromSrlRuleset ruleset, NdPromSrlRule[] rules,
			String description, String suffix)
		{
			this(ruleset, rules, description);
			this.suffix = suffix;
		}

		/**
		 * Creates a new RuleConflictItem object.
		 *
		 * @param	ruleset	A ruleset in which the conflict has been found.
		 * @param	rules	Conflicting rules inside this ruleset.
		 */

		public RuleConflictItem(NdPromSrlRuleset ruleset, NdPromSrlRule[] rules)
		{
			// An empty description keeps getFullDescription from starting with null when this
			// constructor is used.
			this(ruleset, rules, "");
		}

		/**
		 * Gets a ruleset in which the conflict has been reported.
		 *
		 * @return	A ruleset in which the conflict has been found.
		 */

		public NdPromSrlRuleset getRuleset()
		{
			return ruleset;
		};

		/**
		 * Gets conflicting rules in the reported ruleset.
		 *
		 * @return	Conflicting rules inside this ruleset.
		 */

		public NdPromSrlRule[] getRules()
		{
			return rules;
		};

		/**
		 * Gets a full description of the conflict.
		 *
		 * @return	A full description string of the conflict.
		 */

		public String getFullDescription()
		{
			// The suffix is appended only when one was set; only the four-argument constructor
			// sets it. For example, description "Equal rules" with suffix " (2)" gives "Equal
			// rules (2)".
			String d = description;
			if (suffix != null)
			{
				d = d + suffix;
			};
			return d;
		};
	};

	/**
	 * Set at the start of each runQuery and kept after it returns. It is read back through
	 * getCuerrentQueryContext.
	 */
	private NdRomQueryContext currentQueryContext;

	/**
	 * Creates a new NdPromJavaAnalysisQuery object.
	 *
	 * @param	queryManager	A query manager which owns this query.
	 */

	public NdPromJavaAnalysisQuery(NdRomQueryManager queryManager)
	{
		super(queryManager);
		setCategory("analysis");
		// Every analysis query starts with this iterator. runQuery needs an iterator, so replacing
		// it with null makes every run publish an empty result list.
		setIterator(new NdPromJavaAnalysisRulesetIterator());
	};

	/**
	 * Returns a list of all rules from a given ruleset.
	 *
	 * @param	ruleset	A ruleset for which all rules must be returned.
	 * @return	List of rules from a given ruleset.
	 */

	protected NdPromSrlRule[] getRulesFromRuleset(NdPromSrlRuleset ruleset)
	{
		// ----- Initialize data structures.
		NdPromSrlRulesetItem[] rulesetItems = ruleset.getSrlRulesetItems();
		// Sized for the case where every item is a rule; items that are not rules are skipped
		// below.
		Vector rules = new Vector(rulesetItems.length);

		// ----- Collect all rules from the ruleset.
		for (int i = 0; i < rulesetItems.length; i++)
		{
			// Only rule items are kept; other ruleset item kinds are dropped. A ruleset without
			// rules yields an empty array, not null.
			if (rulesetItems[i] instanceof NdPromSrlRule)
			{
				rules.addElement(rulesetItems[i]);
			};
		};

		// ----- Form an array of rules of the ruleset.
		NdPromSrlRule[] rulesArray = new NdPromSrlRule[rules.size()];
		rules.copyInto(rulesArray);
		return rulesArray;
	};

	/**
	 * Extracts list of results from the current set of ruleset / rule conflict objects.
	 * Both list of rulesets and list of rules inside them are extracted in such order.
	 *
	 * @param	ruleConflicts	Current list of rule conflict items.
	 * @return	Result items, formatted to be reported inside the query session.
	 */

	protected NdRomQueryResultItem[] extractResults(Vector ruleConflicts)
	{
		NdRomQueryResultItemImpl[] queryResults = new NdRomQueryResultItemImpl[0];

		// Process each ruleset.
		NdRomQueryResultItemImpl[] queryResultsNew =
			new NdRomQueryResultItemImpl[ruleConflicts.size()];

		// There is one top-level result per conflict, in the order conflicts were added, and each
		// has its conflicting rules as children. An empty vector gives an empty array.
		int index = 0;
		for (Enumeration e = ruleConflicts.elements(); e.hasMoreElements(); )
		{
			// Every element of the vector must be a RuleConflictItem, or this cast throws.
			RuleConflictItem ruleConflict = (RuleConflictItem)e.nextElement();

			// ----- Extract ruleset / rules for current conflict.
			NdPromSrlRule[] rules = ruleConflict.getRules();
			NdPromSrlRuleset ruleset = ruleConflict.getRuleset();

			// ----- Create ruleset query result item.
			NdRomQueryResultItemImpl resultItem =
				new NdRomQueryResultItemImpl(ruleset, ruleConflict.getFullDescription());

			// ----- Add rules to this item.
			for (int i = 0; i < rules.length; i++)
			{
				resultItem.addChild(new NdRomQueryResultItemImpl(rules[i]));
			};

			// ----- Finish processing of the ruleset.
			queryResultsNew[index] = resultItem;
			index++;
		};

		return queryResultsNew;
	};

	/**
	 * Checks that current query meets all requirements to proceed - that it has an iterator
	 * and a query primitive.  If at least one of the parts is missing, return false.
	 *
	 * @return	true if all required parts exist.
	 */

	protected boolean areQueryComponentsAvailable()
	{
		// When either part is missing, runQuery runs nothing but still sets the result list, which
		// is then empty.
		return ((getIterator() != null) && (getQueryPrimitive() != null));
	};

	/**
	 * Template method which executes (runs) the query on a given ruleset.
	 *
	 * @param	ruleset	A ruleset on which this query must be executed.
	 */

	protected abstract void runQueryOnRuleset(NdPromSrlRuleset ruleset, Vector ruleConflicts)
		throws NdRomQueryException;

	/**
	 * Sets current query context object.
	 *
	 * @param	queryContext	Current query context object.
	 */

	protected void setCurrentQueryContext(NdRomQueryContext queryContext)
	{
		this.currentQueryContext = queryContext;
	};

	/**
	 * Gets current query context object.
	 *
	 * @return	Current query context object.
	 */

	protected NdPromQueryContext getCuerrentQueryContext()
	{
		// This cast throws if a context of another type was stored. It returns null until a
		// context has been set.
		return (NdPromQueryContext)currentQueryContext;
	};

	/**
	 * Checks whether the given object can be returned to query executor as a scope object.
	 *
	 * @return	true if the given object can be used as scope object.
	 */

	protected boolean isScopeApplicable(Object scope)
	{
		// Only a project qualifies here, although runQuery also handles a ruleset scope directly.
		return (scope instanceof NdPromProject);
	};

	/**
	 * Main execution method for the query.
	 *
	 * @param	session	Query session object.
	 */

	public void runQuery(NdRomQuerySession session) throws NdRomQueryException
	{
		// ----- Initialize data structures.
		NdRomQueryContext queryContext = session.getQueryExecContext().getQueryContext();
		// The scope decides between checking one ruleset and iterating over all rulesets of the
		// context.
		Object scope = queryContext.getScope();

		// ----- Initialize the query.
		setCurrentQueryContext(queryContext);

		// ----- Calculate query result items.
		Vector ruleConflicts = new Vector();		// List of conflicting rulesets.

		// ----- Run the query.
		if (areQueryComponentsAvailable())
		{
			// A ruleset scope is checked directly, without clearing caches or using the iterator.
			// An exception here is not passed to the handler and leaves runQuery before results
			// are set.
			if (scope instanceof NdPromSrlRuleset)
			{
				runQueryOnRuleset((NdPromSrlRuleset)scope, ruleConflicts);
			}
			else
			{
				// ----- Clear dynamic caches and initialize the iterator.
				((NdRomDefaultQueryManager)getQueryManager()).clearDynamicCaches();
				// The caches are cleared before the iterator builds its ruleset list. The cast
				// above requires the query manager to be an NdRomDefaultQueryManager.
				getIterator().initialize(queryContext);

				// ----- Check conflicts for each ruleset.
				while (getIterator().hasNext())
				{
					// A failure on one ruleset goes to the handler and iteration continues, so
					// conflicts from other rulesets are still reported. This includes a failed
					// cast when next returns something other than a ruleset.
					try
					{
						// Run queries against current ruleset.
						runQueryOnRuleset((NdPromSrlRuleset)getIterator().next(), ruleConflicts);
					}
					catch (Exception e)
					{
						handleQueryRunException(session, e);
					};
				};
			};
		};

		// ----- Update query result set.
		session.getResultSet().setResults(extractResults(ruleConflicts));
	};
};
