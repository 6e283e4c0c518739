/*
 * Configures a unary analysis query: the constructor passes the manager to the superclass, sets
 * the name and two NdStrings descriptions, and attaches an
 * NdPromAnalysisPremiseContainsFunctionalQueryPrimitive.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisPremiseContainsFunctionalQueryPrimitive;

public  class NdPromJavaAnalysisPremiseContainsFunctionalQuery extends NdPromJavaAnalysisUnaryQuery {


	/**
	 * Constructor of NdPromJavaAnalysisPremiseContainsFunctionalQuery
	 *
	 * @param theQueryManager	a NdRomQueryManager
	 *
	 */
	public NdPromJavaAnalysisPremiseContainsFunctionalQuery(NdRomQueryManager theQueryManager) throws NdRomQueryException {
		super(theQueryManager);

		// The name premiseWithFunctional differs from the class name, and the resource keys below
		// follow this name.
		setName("premiseWithFunctional");
		setShortDescription(NdStrings.getString("premiseWithFunctionalShortDescription"));
		setDescription(NdStrings.getString("premiseWithFunctionalDescription"));
		setQueryPrimitive(new NdPromAnalysisPremiseContainsFunctionalQueryPrimitive());
	}
}
