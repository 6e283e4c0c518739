/*
 * Tests the read-only url repository. A file repository named rules is written under the temporary
 * root, then opened through NdUrlRepositoryConnection. Its base location is the root's file URI
 * and its name is rules, and the stored item is read by path. A base location with an unknown URL
 * scheme must fail while the workspace is built, with MalformedURLException somewhere in the chain
 * of causes.
 */
package com.quarilix.repository.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.file.NdFileRepositoryConnection;

import java.io.File;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The url storage kind (read-only): items a file repository stored are read through their URL,
 * the repository opened from an NdUrlRepositoryConnection by NdRepositoryFactory.newWorkspace.
 */
public class NdUrlRepositoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the connection through the factory's argument table; only the base location changes
     * between the tests, and the name is always rules.
     */
    private NdWorkspaceConnection connection(String baseLocation) throws Exception {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdUrlRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        args.put(NdUrlRepositoryConnection.REPOSITORY_CONNECTION_BASELOCATION_TAG, baseLocation);
        return (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args);
    }

    @Test
    public void readsAnItemAFileRepositoryStored() throws Exception {
        File repository = folder.newFolder("rules");
        // The empty attribute file makes the folder a file repository before the item is stored.
        new File(repository, ".innovator_repository_attbs").createNewFile();
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdFileRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        args.put("com_quarilix_repository_repositoryfolder", repository.getPath());
        // Leaves pricing/discount holding "10 percent" in the file repository, which the url
        // workspace then reads.
        KindCheck.storeAndReadBack((NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args), "10 percent");

        // File.toURI of an existing directory ends in a slash, so the base is the folder holding
        // rules.
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection(folder.getRoot().toURI().toString()));
        workspace.openConnection(0);
        // The factory must pick the URL repository type from the connection, not the file one.
        assertTrue(workspace.getPhysicalRepositoryEntry() instanceof NdUrlRepository);
        // A URL cannot be listed: the workspace looks the item path up, and reads it as served.
        NdRepositoryItem item = (NdRepositoryItem) workspace.lookupRepositoryEntry("pricing/discount");
        assertEquals("10 percent", item.getContent().getData());
        workspace.closeConnection();
    }

    @Test
    public void malformedBaseLocationIsRefused() throws Exception {
        try {
            // java.net.URL rejects a scheme it has no handler for, so the failure comes while the
            // workspace is built, before any open.
            NdRepositoryFactory.newWorkspace(connection("nosuchscheme:/rules"));
            fail("the base location is no URL");
        } catch (Exception expected) {
            // The whole cause chain, as text from KindCheck.causes, is searched and also serves as
            // the failure message.
            assertTrue(KindCheck.causes(expected), KindCheck.causes(expected).contains("MalformedURLException"));
        }
    }
}
