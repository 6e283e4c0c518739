package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisRuleEqualityQueryPrimitive;

/**
 * NdPromJavaAnalysisRuleEqualityQuery is a binary analysis query type which checks
 * a system of rules for equality of rules.
 */

public class NdPromJavaAnalysisRuleEqualityQuery extends NdPromJavaAnalysisBinaryQuery
{
	/**
	 * Creates a new NdPromJavaAnalysisRuleEqualityQuery  object.
	 *
	 * @param	queryManager	A query manager which is using (owns) this query.
	 */

	public NdPromJavaAnalysisRuleEqualityQuery(NdRomQueryManager queryManager)
		throws NdRomQueryException
	{
		// The primitive is set right after the base constructor, so it is in place before runQuery
		// checks for it.
		super(queryManager);

		// ----- Set basic query info.
		setName("ruleEquality");
		// Both descriptions are looked up once, at construction, by key from NdStrings.
		setShortDescription(NdStrings.getString("ruleEqualityShortDescription"));
		setDescription(NdStrings.getString("ruleEqualityDescription"));

		// ----- Set query primitive.
		setQueryPrimitive(new NdPromAnalysisRuleEqualityQueryPrimitive());
	};
};
