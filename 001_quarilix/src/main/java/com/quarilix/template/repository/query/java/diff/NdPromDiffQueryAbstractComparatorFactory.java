package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.NdRomRuntimeException;

/**
 * Base class for the comparator factories of the Diff Query
 */
public abstract class NdPromDiffQueryAbstractComparatorFactory implements NdPromQueryComparatorFactory 
{
    /*
     * Diff Query Context
     */
    private NdPromDiffQueryContext context = null;
        
    /**
     * Constructor that takes a DiffQueryContext, which must not be null
     * 
     * @param queryContext DiffQueryContext
     */
    protected NdPromDiffQueryAbstractComparatorFactory(NdPromDiffQueryContext queryContext)
    {
        // A null context is rejected at once, so a factory built this way never holds a null
        // context.
        if(queryContext != null)
        {
            context = queryContext;
        }
        else
        {
            throw new NdRomRuntimeException(NdStrings.getString("DiffQueryMustRunInQueryContext"));
        }
    }

    /**
     * Constructor that takes a DiffQueryConfig
     * 
     * @param queryConfig
     */
    public NdPromDiffQueryAbstractComparatorFactory(NdPromDiffQueryConfig queryConfig)
    {
        // A null config falls back to a default one. Either way the context has no scope and no
        // query manager.
        if (queryConfig != null)
        {
            //create the query context using the config
            context = new NdPromDiffQueryContext(null /*scope*/, null /*queryMgr*/, queryConfig);
        }
        else
        {
            //create a query context with default config
            context = new NdPromDiffQueryContext(null /*scope*/, null /*queryMgr*/, new NdPromDiffQueryConfig());
        }
    }
    
    /**
     * Default Constructor (always fails, as no query context is given)
     */
    public NdPromDiffQueryAbstractComparatorFactory()
    {
        this((NdPromDiffQueryContext)null);
    }

    NdPromDiffQueryContext getContext()
    {
        return context;
    }
}
