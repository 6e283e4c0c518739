package com.quarilix.repository.generic.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Native versioning: a file repository serves as the versioning (attic) repository of a file
 * workspace with private workspaces; items are checked in, out, deleted and have their history.
 */
public class NdNativeVersioningTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NdFileRepositoryConnection fileConnection(File repositoryFolder, String user) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(repositoryFolder.getPath());
        connection.setRepositoryName(repositoryFolder.getName());
        connection.setUser(user);
        return connection;
    }

    private NdNativeVersioningRepositoryConnection createVersioningRepository() throws Exception {
        NdNativeVersioningRepositoryConnection attic =
            new NdNativeVersioningRepositoryConnection(fileConnection(new File(folder.getRoot(), "attic"), "alice"));
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(attic);
        versioning.setPrivateWorkspaceSupported(true);
        versioning.setRepositoryVersionManagerFactory(
            new NdRepositoryVersionManagerFactory(NdNativeRepositoryVersionManager.class.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("attic");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        admin(attic).createVersioningRepository(config);
        return attic;
    }

    private static NdRepositoryVersionSystemAdmin admin(NdNativeVersioningRepositoryConnection attic) {
        return attic.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
    }

    @Test
    public void itemIsCheckedInOutAndHasItsHistory() throws Exception {
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository();
        NdFileRepositoryConnection workspaceConnection = fileConnection(new File(folder.getRoot(), "rules"), "alice");
        admin(attic).createRepositoryWorkspace(workspaceConnection, attic);

        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(workspaceConnection);
        workspace.openConnection(1);
        NdWorkspaceItem item = workspace.createWorkspaceItem("rule", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        item.checkIn("first");
        item.checkOut();
        item.setContent(new NdRepositoryItemContent("<rule a=\"1\"/>"));
        item.checkIn("second");

        NdRepositoryVersionHistory[] history = item.getHistory();
        assertEquals(2, history.length);
        assertEquals("second", history[0].getComment());
        assertEquals("first", history[1].getComment());

        // the check-in of a deletion marks its comment, which marks the version as a deletion
        item.checkOut();
        item.delete();
        item.checkIn("obsolete");
        history = workspace.getSystemVersionManager().getHistories(
            new NdLocation[] { NdLocationFactory.createLocation("/rule") })[0];
        assertEquals("[Deleted] obsolete", history[0].getComment());
        assertTrue(history[0].isDeleted());
        workspace.closeConnection();
    }

    @Test
    public void configWithoutVersionManagerIsRefused() throws Exception {
        NdNativeVersioningRepositoryConnection attic =
            new NdNativeVersioningRepositoryConnection(fileConnection(new File(folder.getRoot(), "attic"), "alice"));
        try {
            admin(attic).createVersioningRepository(new NdRepositoryConfig());
            fail("the config names no version manager");
        } catch (NdRepositoryException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("CouldNotFindVersionManagerConfiguration"));
        }
    }
}
