/*
 * Opens the memory storage kind by class name through NdRepositoryFactory.newRepositoryConnection.
 * It runs the shared store-and-read and directory-rename checks from KindCheck on that connection,
 * and checks that a memory admin refuses a connection of another kind.
 */
package com.quarilix.repository.memory;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.zip.NdZipRepositoryConnection;

import java.util.Hashtable;

import org.junit.Test;

/** The memory storage kind, opened through NdRepositoryFactory.newRepositoryConnection. */
public class NdMemoryRepositoryTest {

    @Test
    public void storesAndReadsAnItem() throws Exception {
        Hashtable<String, String> args = new Hashtable<>();
        // The factory instantiates the connection from this class name, so the assertion below
        // checks that the tag alone picks the memory kind.
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdMemoryRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        NdRepositoryConnection connection = NdRepositoryFactory.newRepositoryConnection(args);
        assertTrue(connection instanceof NdMemoryRepositoryConnection);
        // The factory returns the base connection type, and KindCheck needs the workspace
        // connection it really is.
        KindCheck.storeAndReadBack((NdWorkspaceConnection) connection, "10 percent");
    }

    @Test
    public void renamedDirectoryKeepsItsItems() throws Exception {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdMemoryRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        KindCheck.renameDirectoryKeepsItsItems((NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args));
    }

    @Test
    public void adminRefusesAnotherKindOfConnection() throws Exception {
        try {
            // A zip connection is passed with a null configuration; the test passes on any
            // NdRepositoryException thrown by createWorkspace.
            new NdMemoryRepositoryAdmin().createWorkspace(new NdZipRepositoryConnection(), null);
            fail("a memory admin creates memory workspaces only");
        } catch (NdRepositoryException expected) {
        }
    }
}
