package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisTruePremiseQueryPrimitive;

/**
 * NdPromJavaAnalysisTruePremiseQuery is a unary analysis query type which checks
 * a system of rules which may have rules with true premises.
 */

public class NdPromJavaAnalysisTruePremiseQuery extends NdPromJavaAnalysisUnaryQuery
{
	/**
	 * Creates a new NdPromJavaAnalysisTruePremiseQuery query object.
	 *
	 * @param	queryManager	A query manager which is using (owns) this query.
	 */

	public NdPromJavaAnalysisTruePremiseQuery(NdRomQueryManager queryManager)
		throws NdRomQueryException
	{
		super(queryManager);

		// ----- Set basic query info.
		setName("truePremise");
		// Both descriptions are looked up once, at construction, by key from NdStrings. The
		// primitive below must be set before runQuery, or nothing is run.
		setShortDescription(NdStrings.getString("truePremiseShortDescription"));
		setDescription(NdStrings.getString("truePremiseDescription"));

		// ----- Set query primitive.
		setQueryPrimitive(new NdPromAnalysisTruePremiseQueryPrimitive());
	};
};
