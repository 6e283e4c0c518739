package com.quarilix.template.repository.query;

import java.util.EventObject;

/**
 * An Event that is generated when results have been added to a result set
 */

public class NdRomQueryResultSetUpdateEvent extends EventObject {

    private NdRomQueryResultItem[] addedResults;

    public NdRomQueryResultSetUpdateEvent(NdRomQueryResultSet pResults, 
        NdRomQueryResultItem[] pAddedResults) {
        super(pResults);
        try {
            // Cloned so later changes to the caller's array do not show in the event. A null array
            // fails here.
            addedResults = pAddedResults.clone();
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public NdRomQueryResultSetUpdateEvent(NdRomQueryResultSet pResults) {
        this(pResults, new NdRomQueryResultItem[0]);
    }

    /**
     * A new copy on every call, so one listener cannot alter what the next one sees.
     */
    public NdRomQueryResultItem[] getAddedResults() throws CloneNotSupportedException {
        NdRomQueryResultItem[] vAddedResultsClone = addedResults.clone();                
        return vAddedResultsClone;
    }    
    
    /**
     * Rethrows any throwable without having to declare it.
     */
     
    private static <T extends Throwable> RuntimeException rethrow(Throwable pThrowable) throws T {
        // The cast is unchecked, so the original throwable propagates unchanged without being
        // declared.
        throw (T)pThrowable;
    }    
}
