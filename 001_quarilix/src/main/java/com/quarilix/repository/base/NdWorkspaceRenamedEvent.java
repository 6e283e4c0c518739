/*
 * Workspace event for a rename. The base event carries the new location with type code 6 and the
 * versioning flag set, and the old location is kept separately.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public class NdWorkspaceRenamedEvent extends NdWorkspaceEvent {
    private NdLocation oldLocation;

    public NdWorkspaceRenamedEvent(NdWorkspace workspace, NdLocation oldLocation, NdLocation newLocation) {
        super(workspace, newLocation, 6, true);
        this.oldLocation = oldLocation;
    }

    public NdLocation getOldLocation() {
        return oldLocation;
    }
}
