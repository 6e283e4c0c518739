package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;

/**
 * NdPromJavaAnalysisRulesetQuery is the abstract base class for queries which implement
 * various analysis checks of rulesets.  The class is identical to NdPromJavaAnalysisQuery,
 * except it does not require a query primitive to be set in order to run.
 */

public abstract class NdPromJavaAnalysisRulesetQuery extends NdPromJavaAnalysisQuery
{
	/**
	 * Creates a new NdPromJavaAnalysisRulesetQuery object.
	 *
	 * @param	queryManager	A query manager which owns this query.
	 */

	public NdPromJavaAnalysisRulesetQuery(NdRomQueryManager queryManager)
		throws NdRomQueryException
	{
		// No primitive is set here; subclasses may run without one.
		super(queryManager);
	};

	/**
	 * Checks that current query meets all requirements to proceed - that it has an iterator.
	 * If the iterator is missing, return false.
	 *
	 * This method overrides that of NdPromJavaAnalysisQuery class, as it only checks the
	 * existence of the iterator, in contrast to the base class which checks for query
	 * primitive too.
	 *
	 * @return	true if all required parts exist.
	 */

	protected boolean areQueryComponentsAvailable()
	{
		// Because only the iterator is checked, getQueryPrimitive may return null when a
		// subclass's runQueryOnRuleset runs.
		return (getIterator() != null);
	};
};
