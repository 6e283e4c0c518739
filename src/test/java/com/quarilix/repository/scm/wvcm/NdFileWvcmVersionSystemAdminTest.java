/*
 * Runs one shared versioning scenario against three WVCM-based back ends that use the same
 * provider class name: a file repository over plain WVCM, a file repository over the Cc variant,
 * and a WVCM workspace repository opened directly through the provider. createRepository wires an
 * NdScmServerConnection with the admin, system version manager and workspace version manager
 * classes it is given, then creates the versioning repository. openWorkspace or
 * wvcmRepositoryConnection next creates a workspace through the same admin. versionAnItem then
 * checks statuses, lock states and history. The server URL and repository name come from the
 * temporary folder's name, so no two tests share a repository.
 */
package com.quarilix.repository.scm.wvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.wvcm.cc.NdCcVersionManager;
import com.quarilix.repository.scm.wvcm.cc.NdCcVersionSystemAdmin;
import com.quarilix.repository.scm.wvcm.cc.NdCcVersioningSystemVersionManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WVCM back ends, plain and ClearCase, over the provider stand-in: create the versioning
 * repository in a workspace folder, open the repository there (as a file repository, or as the
 * WVCM workspace itself) and version an item; a second user's view of the same store sees it.
 */
public class NdFileWvcmVersionSystemAdminTest {

    /**
     * The same class name is set as the server connection's SCM provider and as the connection
     * file's WorkspaceProvider, so the admin and the workspace repository use one provider.
     */
    private static final String PROVIDER = "com.ibm.rational.stp.client.internal.cc.CcSubproviderImpl";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void wvcmItemIsCheckedInOutAndHasItsHistory() throws Exception {
        NdScmServerConnection wvcm = createRepository(NdFileWvcmVersionSystemAdmin.class, NdFileWvcmVersioningSystemVersionManager.class,
            NdFileWvcmWorkspaceVersionManager.class);
        versionAnItem(openWorkspace(wvcm, "alice"));
    }

    @Test
    public void secondUserOfAWvcmRepositorySeesTheCheckedInItem() throws Exception {
        NdScmServerConnection wvcm = createRepository(NdFileWvcmVersionSystemAdmin.class, NdFileWvcmVersioningSystemVersionManager.class,
            NdFileWvcmWorkspaceVersionManager.class);
        // The second user's workspace is opened on the same connection object after the first
        // user's check-ins; the next lines repoint that object to a new view folder and user.
        versionAnItem(openWorkspace(wvcm, "alice"));
        // bob's view of the same store is empty until his workspace is made
        wvcm.setWorkspaceFolder(folder.newFolder("view-bob").getPath());
        wvcm.setUser("bob");
        NdRepositoryItem item = (NdRepositoryItem) openWorkspace(wvcm, "bob").lookupRepositoryEntry("rule.xml");
        // The expected content is that of the second check-in, so the new view must receive the
        // latest version, not the first.
        assertEquals("<rule a=\"1\"/>", item.getContent().getData());
    }

    @Test
    public void clearCaseItemIsCheckedInOutAndHasItsHistory() throws Exception {
        NdScmServerConnection cc = createRepository(NdCcVersionSystemAdmin.class, NdCcVersioningSystemVersionManager.class,
            NdCcVersionManager.class);
        versionAnItem(openWorkspace(cc, "alice"));
    }

    @Test
    public void itemOfAWvcmWorkspaceRepositoryIsCheckedInOutAndHasItsHistory() throws Exception {
        // wvcmRepositoryConnection has already created the workspace on this connection; here it
        // is only opened.
        NdWvcmRepositoryConnection connection = wvcmRepositoryConnection();
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        versionAnItem(workspace);
    }

    @Test
    public void renamedDirectoryOfAWvcmRepositoryKeepsItsChildren() throws Exception {
        NdWvcmRepositoryConnection connection = wvcmRepositoryConnection();
        // The same kind of connection is opened here as a storage repository rather than as a
        // workspace.
        NdRepository repository = NdRepositoryFactory.newStorageRepository(connection);
        repository.openConnection(1);
        // Each directory is added to its parent before anything is created inside it, building
        // rules/sub/rule.xml.
        NdRepositoryDirectory rules = repository.createRepositoryDirectory("rules");
        repository.addRepositoryDirectory(rules, null);
        NdRepositoryDirectory sub = rules.createRepositoryDirectory("sub");
        rules.addRepositoryDirectory(sub, null);
        sub.addRepositoryItem(sub.createRepositoryItem("rule.xml"), new NdRepositoryItemContent("<rule/>"), null);

        // After the rename the old name must resolve to null, and the subtree two levels down must
        // be reachable under the new name with its content unchanged.
        repository.rename(rules, "renamed", null);

        assertNull(repository.lookupRepositoryEntry("rules"));
        NdRepositoryDirectory renamed = (NdRepositoryDirectory) repository.lookupRepositoryEntry("renamed");
        NdRepositoryItem item = (NdRepositoryItem) ((NdRepositoryDirectory) renamed.lookupRepositoryEntry("sub"))
            .lookupRepositoryEntry("rule.xml");
        assertEquals("<rule/>", item.getContent().getData());
    }

    @Test
    public void savedConfigOfAWvcmRepositoryIsReadBack() throws Exception {
        NdWvcmRepositoryConnection connection = wvcmRepositoryConnection();
        NdRepository repository = NdRepositoryFactory.newStorageRepository(connection);
        repository.openConnection(1);
        // a new config, read from the one in use, is saved in its place
        String xml = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(repository.getRepositoryConfig());
        // The loader takes the connection as well as the XML text, which is read from a
        // StringBuffer rather than from a file.
        NdRepositoryConfig config = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(new StringBuffer(xml), connection);
        // A name with a non-ASCII character is set on the copy; reading it back after
        // setRepositoryConfig shows that the repository now returns the new config.
        config.setRepositoryName("r\u00e9gles");
        repository.setRepositoryConfig(config);
        assertEquals("r\u00e9gles", repository.getRepositoryConfig().getRepositoryName());
    }

    /**
     * Shared by every back end: the version status is 1 after the add and 5 after check-in, with
     * lock status 1; after check-out the lock status is 2, and a second check-in gives two history
     * entries, newest first.
     */
    private static void versionAnItem(NdWorkspace workspace) throws Exception {
        NdWorkspaceItem item = workspace.createWorkspaceItem("rule.xml", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        assertEquals(1, item.getStatusInfo().getVersionStatus());
        item.checkIn("first");
        assertEquals(5, item.getStatusInfo().getVersionStatus());
        assertEquals(1, item.getEntryLockInfo().getLockStatus());

        item.checkOut();
        assertEquals(2, item.getEntryLockInfo().getLockStatus());
        item.setContent(new NdRepositoryItemContent("<rule a=\"1\"/>"));
        item.checkIn("second");

        NdRepositoryVersionHistory[] history = item.getHistory();
        assertEquals(2, history.length);
        // Every back end, the Cc one included, must give the newer entry the version id "/main/2".
        assertEquals("/main/2", history[0].getVersionId());
        assertEquals("second", history[0].getComment());
        assertEquals("alice", history[0].getUserId());
        assertEquals("first", history[1].getComment());
    }

    /**
     * newFolder("view") throws if the folder already exists, so this helper runs only once per
     * test; it registers the three classes by name and creates the versioning repository once.
     */
    private NdScmServerConnection createRepository(Class<?> admin, Class<?> systemVersionManager, Class<?> workspaceVersionManager)
        throws Exception {
        NdScmServerConnection wvcm = new NdScmServerConnection();
        // The server URL is only a name built from the temporary root's generated folder name,
        // which keeps it distinct for each test.
        wvcm.setServerUrl("server-" + folder.getRoot().getName());
        // the plain WVCM provider works on the one default server, so each test has its own repository
        wvcm.setRepositoryName("rules-" + folder.getRoot().getName());
        wvcm.setUser("alice");
        wvcm.setWorkspaceFolder(folder.newFolder("view").getPath());
        wvcm.setScmProvider(PROVIDER);
        wvcm.setRepositoryVersionSystemAdminFactory(new NdRepositoryVersionSystemAdminFactory(admin.getName()));
        wvcm.setVersioningSystemVersionManagerFactory(new NdVersioningSystemVersionManagerFactory(systemVersionManager.getName()));
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(wvcm);
        versioning.setRepositoryVersionManagerFactory(new NdRepositoryVersionManagerFactory(workspaceVersionManager.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName(wvcm.getRepositoryName());
        // The classes are compared by identity: only the plain WVCM admin gets NdWvcmRepository as
        // its repository class, and the file-based and Cc admins get the file repository class.
        config.setRepositoryClassName(admin == NdWvcmVersionSystemAdmin.class ? NdWvcmRepository.class.getName()
            : "com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        admin(wvcm).createVersioningRepository(config);
        return wvcm;
    }

    /**
     * The repository folder is the view folder joined with the repository name, so changing the
     * connection's workspace folder gives a new repository folder; the admin creates the workspace
     * before it is opened.
     */
    private NdWorkspace openWorkspace(NdScmServerConnection wvcm, String user) throws Exception {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(new File(wvcm.getWorkspaceFolder(), wvcm.getRepositoryName()).getPath());
        connection.setUser(user);
        admin(wvcm).createRepositoryWorkspace(connection, wvcm);
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        return workspace;
    }

    /**
     * A WVCM workspace repository: the workspace folder itself is the repository, read through the
     * provider; the connection comes from a connection file.
     */
    private NdWvcmRepositoryConnection wvcmRepositoryConnection() throws Exception {
        // The plain WVCM admin is used, so the config names NdWvcmRepository. The connection file
        // then sets WorkspaceFolder to the view folder, RepositoryHomeFolder to the repository
        // name, and a fixed user whatever the server connection's user is.
        NdScmServerConnection wvcm = createRepository(NdWvcmVersionSystemAdmin.class, NdWvcmVersioningSystemVersionManager.class,
            NdWvcmWorkspaceVersionManager.class);
        File connectionFile = new File(folder.getRoot(), "connection.xml");
        Files.write(connectionFile.toPath(), ("<WvcmRepositoryConnection WorkspaceFolder=\"" + wvcm.getWorkspaceFolder()
            + "\" RepositoryHomeFolder=\"" + wvcm.getRepositoryName() + "\" WorkspaceProvider=\"" + PROVIDER
            + "\" User=\"alice\"/>").getBytes("UTF-8"));
        NdWvcmRepositoryConnection connection =
            (NdWvcmRepositoryConnection) NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(connectionFile.getPath());
        // The workspace is created on the loaded connection before it is returned, so callers only
        // need to open it.
        admin(wvcm).createRepositoryWorkspace(connection, wvcm);
        return connection;
    }

    /**
     * Each call builds a new admin from the connection's factory.
     */
    private static NdRepositoryVersionSystemAdmin admin(NdScmServerConnection wvcm) {
        return wvcm.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
    }
}
