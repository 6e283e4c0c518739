/*
 * Checks that a directory-removed event built with its local-trigger flag set reports itself as
 * triggered locally and not as a versioning event.
 */
package com.quarilix.repository.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.memory.NdMemoryRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;

import org.junit.Test;

public class NdWorkspaceDirectoryRemovedEventTest {

    @Test
    public void locallyTriggeredRemovalIsNoVersioningEvent() throws Exception {
        // An in-memory repository connection is enough here, and no child events are passed.
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(new NdMemoryRepositoryConnection(null));
        NdWorkspaceDirectoryRemovedEvent event = new NdWorkspaceDirectoryRemovedEvent(workspace,
            NdLocationFactory.createLocation("/pricing"), new NdWorkspaceEvent[0], true);
        assertFalse(event.isVersioningEvent());
        assertTrue(event.isTriggeredLocally());
    }
}
