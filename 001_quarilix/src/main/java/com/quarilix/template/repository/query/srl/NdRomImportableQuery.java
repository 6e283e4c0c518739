package com.quarilix.template.repository.query.srl;

import com.quarilix.template.repository.query.NdRomQueryContext;

/**
 * Captures a query that takes place in an importable context.
 */
public interface NdRomImportableQuery {

    /**
     * Executes the query
     * @param queryContext provides the query capabilities needed to
     * carry out the query
     * @return a set of items in the repository that satisfy
     * the query
     */
    public Object[] execute(NdRomQueryContext queryContext);

}
