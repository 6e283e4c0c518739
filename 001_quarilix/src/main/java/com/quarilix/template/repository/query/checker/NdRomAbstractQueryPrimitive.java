package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.query.NdRomQueryContext;

/**
 * Provide a base/abstract implementation of a NdRomQueryPrimitive. This should
 * be useful to provide the basic plumbing for a primitive to run (i.e the
 * connection to the queryContext).
 */
public abstract class NdRomAbstractQueryPrimitive implements 
    NdRomQueryPrimitive {
    
    /**
     * This is null until setQueryContext is called. An evaluator built on this primitive needs it
     * set before any lookup or getQueryContext call.
     */
    private NdRomQueryContext queryContext;
    
    /**
     * Get the query context.
     * @see NdRomQueryPrimitive#getQueryContext
     * @return the context.
     */
    public NdRomQueryContext getQueryContext() {
        return queryContext;
    }

    /**
     * Set the query context.
     * @param queryContext_ The queryContext to set.
     */
    public void setQueryContext(NdRomQueryContext queryContext_) {
        this.queryContext = queryContext_;
    }
    
}
