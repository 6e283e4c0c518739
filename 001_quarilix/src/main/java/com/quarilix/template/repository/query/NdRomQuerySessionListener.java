package com.quarilix.template.repository.query;

/**
 * Specifies the method to implement in order to receive updates related to a query session.
 */

public interface NdRomQuerySessionListener {

    /**
     * Receives every session event; check getEventType to tell them apart.
     */
    public void onQuerySessionEvent(NdRomQuerySessionEvent pEvent);
}
