package com.quarilix.repository.base;

/**
 * Interface to be notified about events and also be able to control the flow
 */
public interface NdWorkspaceVersionManagerListener {

    /**
     * Notifies about occured event
     * @param event the event instance
     */
    void onWorkspaceVersionManagerEvent(NdWorkspaceVersionManagerEvent event);

    /**
     * Enables the workspace events batching
     */
    void enableEventBatching();

    /**
     * Disables the workspace events batching
     * @param flushEvents whether the pending events should be handled
     */
    void disableEventBatching(boolean flushEvents);

}
