package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * This is the interface that must be implemented by a query primitive.
 * 
 */
public interface NdRomQueryPrimitive {     
    
	/**
	 * @return the query context
	 */
	NdRomQueryContext getQueryContext();
	
	/**
	 * Does the primitive apply in this context.
	 * @param context_ The context object
	 * @return true if applies
	 */
	boolean isApplicable(Object context_);
	
	
	/**
	 * Execute the primitive in a context
	 * 
	 * @param context_ The context object
     * @param parameter_  The parameter
     * @return Completion status of the operation.
     * @throws NdRomQueryException if the query exception
	 */
     boolean execute (Object context_, Object parameter_) throws NdRomQueryException;
     
	
}
