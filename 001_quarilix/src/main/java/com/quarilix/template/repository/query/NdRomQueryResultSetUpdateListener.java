package com.quarilix.template.repository.query;

/**
 * Specifies the method to implement in order to be notified when results are added
 * to a result set.
 */

public interface NdRomQueryResultSetUpdateListener {

    /**
     * Called on the thread that changed the result set, after the change is stored.
     */
    public void onQueryResultSetUpdate(NdRomQueryResultSetUpdateEvent pEvent);    
}
