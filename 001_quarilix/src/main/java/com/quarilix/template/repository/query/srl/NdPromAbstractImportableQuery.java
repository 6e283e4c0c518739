package com.quarilix.template.repository.query.srl;

import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.util.NdSystemProperties;

/**
 * An abstract base class for {@link NdRomImportableQuery} implementations.
 */

public abstract class NdPromAbstractImportableQuery implements NdRomImportableQuery {

    /**
     * Set by the subclass for one execution. While it is null, storeException cannot attach
     * exceptions to a result set.
     */
    private NdPromQueryContext currentContext;

    protected NdPromQueryContext getCurrentContext() {
        return currentContext;
    }

    protected void setCurrentContext(NdPromQueryContext ctx) {
        currentContext = ctx;
    }

    /**
     * Stores the given exception with the current result set during query
     * execution, for later retrieval via {@link NdPromQueryContext#getResultSet()}.  Otherwise,
     * if no current context exists this prints the exception stack trace if
     * debug mode is enabled.
     */
    protected void storeException(Exception ex) {
        // Assumes the context's result set is an NdRomQueryResultSetImpl, otherwise a
        // ClassCastException is thrown. With no context and debug mode off, the exception is
        // dropped silently.
        if (currentContext != null) {
            ((NdRomQueryResultSetImpl)currentContext.getResultSet()).addException(ex);
        } else if (NdSystemProperties.isDebugModeEnabled()) {
            System.err.println("Unable to store exception during query execution:"); ///NON-NLS-1///
            ex.printStackTrace();
        }
    }
}
