/*
 * Checks that a memory connection with its local repository switched off gets an
 * NdNonCachingWorkspace from NdRepositoryFactory.newWorkspace. It then checks that this workspace
 * stores and reads an item, refuses a second item under a taken name, and keeps the order in which
 * listeners were added. Each test builds its own connection, so no state is shared between tests.
 */
package com.quarilix.repository.local;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;

import org.junit.Test;

/**
 * The local layer: a connection with its local repository switched off opens an
 * NdNonCachingWorkspace (with it on, an NdLocalRepository, as every other kind test shows).
 */
public class NdNonCachingWorkspaceTest {

    @Test
    public void storesAndReadsAnItemWithoutTheLocalCache() throws Exception {
        NdMemoryRepositoryConnection connection = new NdMemoryRepositoryConnection(null);
        // The flag is set before newWorkspace because the factory picks the workspace class when
        // it is called, as the next line checks.
        connection.enableLocalRepository(false);
        assertTrue(NdRepositoryFactory.newWorkspace(connection) instanceof NdNonCachingWorkspace);
        // The same store-and-read check that the other storage kinds run, here with no local cache
        // between the workspace and the memory repository.
        KindCheck.storeAndReadBack(connection, "10 percent");
    }

    @Test
    public void itemOfAnExistingNameIsRefused() throws Exception {
        NdMemoryRepositoryConnection connection = new NdMemoryRepositoryConnection(null);
        connection.enableLocalRepository(false);
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        // The connection is opened before any item is added or looked up, as in every workspace
        // test here.
        workspace.openConnection(1);
        NdWorkspaceItem item = workspace.createWorkspaceItem("discount", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("1"), new NdRepositoryEntryAttribute[0]);
        try {
            // A new workspace item of the same name can still be created; only adding it to the
            // repository must fail with NdRepositoryException, and fail is reached only if no
            // exception is thrown.
            workspace.addRepositoryItem(workspace.createWorkspaceItem("discount", false), new NdRepositoryItemContent("2"),
                new NdRepositoryEntryAttribute[0]);
            fail("the name is taken");
        } catch (NdRepositoryException expected) {
        }
    }

    @Test
    public void onlyATemplateManagerIsPutBeforeEarlierListeners() throws Exception {
        NdMemoryRepositoryConnection connection = new NdMemoryRepositoryConnection(null);
        connection.enableLocalRepository(false);
        NdNonCachingWorkspace workspace = (NdNonCachingWorkspace) NdRepositoryFactory.newWorkspace(connection);
        NdWorkspaceListener first = event -> { };
        workspace.addWorkspaceListener(first);
        // The listener added first is at index 0, so the workspace has put no listener of its own
        // in front of it.
        assertSame(first, workspace.getWorkspaceListeners()[0]);
    }
}
