/*
 * Checks the file storage kind using a connection described in a small XML file, which is written
 * into a JUnit temporary folder and read back by the default connection loader. The load helper
 * writes that file and returns the loaded connection. Each test then has the workspace admin
 * create the repository folder before using it, except the test that expects opening to fail
 * because the folder was never made. The tests store and read an item, refuse a missing folder,
 * remove a workspace made from a relative folder, and refuse a rename onto an existing item.
 */
package com.quarilix.repository.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspaceConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file storage kind, opened from a connection file read by NdRepositoryConnectionLoader. */
public class NdFileRepositoryTest {

    /**
     * JUnit makes a fresh root before each test and deletes it afterwards, so the relative folders
     * named by different tests never meet.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The folder value is pasted into the XML attribute unescaped, so callers pass plain names
     * without quotes or angle brackets. A relative name ends up inside the temporary root, beside
     * connection.xml.
     */
    private NdRepositoryConnection load(String repositoryFolder) throws Exception {
        File xml = new File(folder.getRoot(), "connection.xml");
        Files.write(xml.toPath(), ("<FileRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" RepositoryFolder=\""
            + repositoryFolder + "\"/>").getBytes());
        return NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(xml.getPath());
    }

    @Test
    public void createdRepositoryStoresAndReadsAnItem() throws Exception {
        // The loaded connection is cast because the admin and the shared check both need a
        // workspace connection.
        NdWorkspaceConnection connection = (NdWorkspaceConnection) load("repository");
        assertTrue(connection instanceof NdFileRepositoryConnection);
        // The relative folder is made beside the connection file, where the repository opens it.
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, null);
        // The shared check stores the given text. The next lines expect it as a plain file at
        // pricing/discount inside the repository folder, with no wrapping around the bytes.
        KindCheck.storeAndReadBack(connection, "10 percent");
        File repository = new File(folder.getRoot(), "repository");
        // The text is plain ASCII, so decoding with the default charset gives it back unchanged.
        assertEquals("10 percent", new String(Files.readAllBytes(new File(repository, "pricing/discount").toPath())));
    }

    @Test
    public void missingRepositoryFolderIsRefused() throws Exception {
        // No createWorkspace runs here, so the folder is still absent when the factory opens the
        // workspace.
        NdRepositoryConnection connection = load("nosuchfolder");
        try {
            NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) connection);
            fail("the repository folder does not exist");
        } catch (NdRepositoryException expected) {
            // The full cause chain is also the assertion message, so a failure shows which
            // exception did come up. The marker only has to appear somewhere in that chain.
            assertTrue(KindCheck.causes(expected), KindCheck.causes(expected).contains("CouldNotFindRepositoryFolder"));
        }
    }

    @Test
    public void workspaceOfARelativeFolderIsRemovedBesideTheConnectionFile() throws Exception {
        // A folder name of its own keeps this test apart from the "repository" folder used
        // elsewhere.
        NdWorkspaceConnection connection = (NdWorkspaceConnection) load("removable-workspace");
        NdRepositoryAdmin admin = connection.getRepositoryAdminFactory().newRepositoryAdmin();
        admin.createWorkspace(connection, null);
        File workspace = new File(folder.getRoot(), "removable-workspace");
        // The directory must exist before removal, otherwise the absence check below would pass
        // without removeWorkspace doing anything.
        assertTrue(workspace.isDirectory());
        admin.removeWorkspace(connection);
        assertFalse(workspace.exists());
    }

    @Test
    public void renameOntoAnExistingItemIsRefusedAndKeepsIt() throws Exception {
        NdWorkspaceConnection connection = (NdWorkspaceConnection) load("repository");
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, null);
        // The concrete repository is built directly on the file connection so that its rename and
        // lookup can be called.
        NdFileRepository repository = new NdFileRepository((NdFileRepositoryConnection) connection);
        repository.openConnection(1);
        // Each item's content equals its name, so reading a name later shows which stored item it
        // points to.
        for (String name : new String[] { "a", "b" }) {
            repository.addRepositoryItem(repository.createRepositoryItem(name), new NdRepositoryItemContent(name),
                new NdRepositoryEntryAttribute[0]);
        }
        try {
            // Renaming a onto the existing b must throw; the empty catch marks that exception as
            // the expected outcome.
            repository.rename(repository.lookupRepositoryEntry("a"), "b", new NdRepositoryEntryAttribute[0]);
            fail("b exists");
        } catch (NdRepositoryEntryAlreadyExistsException expected) {
        }
        // Both names still hold their own content: the refused rename neither overwrote b nor
        // moved or lost a.
        assertEquals("b", ((NdRepositoryItem) repository.lookupRepositoryEntry("b")).getContent().getData());
        assertEquals("a", ((NdRepositoryItem) repository.lookupRepositoryEntry("a")).getContent().getData());
    }
}
