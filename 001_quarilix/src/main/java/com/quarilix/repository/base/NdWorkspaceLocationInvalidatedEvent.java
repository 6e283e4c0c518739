/*
 * Workspace event for an invalidated location, built with event type code 5 and the versioning
 * flag false.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceLocationInvalidatedEvent extends NdWorkspaceEvent {

    public NdWorkspaceLocationInvalidatedEvent(NdWorkspace workspace, NdLocation location) {
        super(workspace, location, 5);
    }

}
