/*
 * Configures a unary analysis query named emptyRule: the constructor passes the manager to the
 * superclass, then sets the name and a short and long description read from NdStrings, and
 * installs an NdPromAnalysisEmptyRuleQueryPrimitive as its query primitive.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisEmptyRuleQueryPrimitive;

public  class NdPromJavaAnalysisEmptyRuleQuery extends NdPromJavaAnalysisUnaryQuery {


	/**
	 * Constructor of NdPromJavaAnalysisEmptyRuleQuery
	 *
	 * @param theQueryManager	a NdRomQueryManager
	 *
	 */
	public NdPromJavaAnalysisEmptyRuleQuery(NdRomQueryManager theQueryManager) throws NdRomQueryException {
		super(theQueryManager);

		setName("emptyRule");
		// Both resource keys use the query name as a prefix.
		setShortDescription(NdStrings.getString("emptyRuleShortDescription"));
		setDescription(NdStrings.getString("emptyRuleDescription"));
		setQueryPrimitive(new NdPromAnalysisEmptyRuleQueryPrimitive());
	}
}
