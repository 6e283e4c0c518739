/*
 * Configures a binary analysis query, unlike the unary ones beside it, named premiseConflict: it
 * sets the name and two NdStrings descriptions, then attaches an
 * NdPromAnalysisPremiseConflictQueryPrimitive.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisPremiseConflictQueryPrimitive;

public  class NdPromJavaAnalysisPremiseConflictQuery extends NdPromJavaAnalysisBinaryQuery {


	/**
	 * Constructor of NdPromJavaAnalysisPremiseConflictQuery
	 *
	 * @param theQueryManager	a NdRomQueryManager
	 *
	 */
	public NdPromJavaAnalysisPremiseConflictQuery(NdRomQueryManager theQueryManager) throws NdRomQueryException {
		super(theQueryManager);

		setName("premiseConflict");
		setShortDescription(NdStrings.getString("premiseConflictShortDescription"));
		setDescription(NdStrings.getString("premiseConflictDescription"));
		// Each query instance gets its own new primitive object rather than a shared one.
		setQueryPrimitive(new NdPromAnalysisPremiseConflictQueryPrimitive());
	}
}
