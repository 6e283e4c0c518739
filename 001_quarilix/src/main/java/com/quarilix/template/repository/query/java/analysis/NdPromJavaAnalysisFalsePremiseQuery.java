/*
 * Configures a unary analysis query named falsePremise: after the superclass constructor runs, it
 * sets the name and two descriptions taken from NdStrings, then attaches an
 * NdPromAnalysisFalsePremiseQueryPrimitive.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisFalsePremiseQueryPrimitive;

public  class NdPromJavaAnalysisFalsePremiseQuery extends NdPromJavaAnalysisUnaryQuery {


	/**
	 * Constructor of NdPromJavaAnalysisFalsePremiseQuery
	 *
	 * @param theQueryManager	a NdRomQueryManager
	 *
	 */
	public NdPromJavaAnalysisFalsePremiseQuery(NdRomQueryManager theQueryManager) throws NdRomQueryException {
		// The superclass constructor may throw NdRomQueryException, and this constructor passes it
		// on to the caller.
		super(theQueryManager);

		setName("falsePremise");
		setShortDescription(NdStrings.getString("falsePremiseShortDescription"));
		setDescription(NdStrings.getString("falsePremiseDescription"));
		setQueryPrimitive(new NdPromAnalysisFalsePremiseQueryPrimitive());
	}
}
