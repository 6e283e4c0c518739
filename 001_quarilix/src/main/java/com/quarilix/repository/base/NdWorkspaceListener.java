/*
 * Receives workspace events through a single callback, one event per call.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceListener {

    void onWorkspaceEvent(NdWorkspaceEvent event);

}
