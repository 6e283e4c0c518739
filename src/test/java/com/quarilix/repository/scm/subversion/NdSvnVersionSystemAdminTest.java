/*
 * Exercises the Subversion version system admin end to end against a local SVN repository created
 * in a temporary folder for each test. Each test first calls createRepository, which points an
 * NdScmServerConnection at the new repository, registers the admin and version manager classes by
 * name and creates the versioning repository. openWorkspace then checks that repository out into a
 * new folder and opens an NdWorkspace on it. The tests drive an item through add, check-in,
 * check-out and history, or provoke the admin's refusals and a failing check-in. The config and
 * admin helpers build new objects on every call, so nothing is kept between calls.
 */
package com.quarilix.repository.scm.subversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryConnectionLoader;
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
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.scm.NdScmServerConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * The Subversion back end over a file:// repository: create the versioning repository, a workspace
 * on it, and version an item in that workspace.
 */
public class NdSvnVersionSystemAdminTest {

    /**
     * A new TemporaryFolder is made for every test, so each test has its own SVN repository,
     * workspace folders and connection file, all deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once before the first test in the class and sets JVM-wide state, so both settings stay
     * in force for anything else running in the same JVM.
     */
    @BeforeClass
    public static void useOldWorkingCopyFormat() {
        // the working copy manager reads its URL through the pre-1.7 working copy access
        System.setProperty("svnkit.wc.17", "false");
        // no waits for the file system's timestamp granularity after each update
        SVNFileUtil.setSleepForTimestamp(false);
    }

    @Test
    public void itemIsCheckedInOutAndHasItsHistory() throws Exception {
        NdScmServerConnection svn = createRepository();
        NdWorkspace workspace = openWorkspace(svn, "alice");

        // The item only gets a version status once addRepositoryItem has stored its first content;
        // the test expects that status to be 1 before any check-in.
        NdWorkspaceItem item = workspace.createWorkspaceItem("rule.xml", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        assertEquals(1, item.getStatusInfo().getVersionStatus());
        // Check-in commits with the comment "first"; the test then expects version status 5 and
        // lock status 1 from this back end.
        item.checkIn("first");
        assertEquals(5, item.getStatusInfo().getVersionStatus());
        assertEquals(1, item.getEntryLockInfo().getLockStatus());

        // The check-out comes before setContent, and the lock status must move from 1 to 2 to show
        // it took effect.
        item.checkOut();
        assertEquals(2, item.getEntryLockInfo().getLockStatus());
        item.setContent(new NdRepositoryItemContent("<rule a=\"1\"/>"));
        item.checkIn("second");

        // Two check-ins give two history entries, newest first: index 0 carries "second" and index
        // 1 carries "first".
        NdRepositoryVersionHistory[] history = item.getHistory();
        assertEquals(2, history.length);
        assertEquals("second", history[0].getComment());
        assertEquals("first", history[1].getComment());
        assertEquals("alice", history[0].getUserId());
    }

    @Test
    public void repositoryOfAnExistingNameIsRefusedAndWorkspaceNeedsAnEmptyFolder() throws Exception {
        NdScmServerConnection svn = createRepository();
        NdWorkspace workspace = openWorkspace(svn, "alice");
        NdWorkspaceItem item = workspace.createWorkspaceItem("rule.xml", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        item.checkIn("first");
        // A second createVersioningRepository on the same connection and config must throw; the
        // assertion matches only the key inside the message, not its full text.
        try {
            admin(svn).createVersioningRepository(config(svn));
            fail();
        }
        catch (NdRepositoryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("FailedToCreateRepositoryBecauseExist"));
        }
        // The parent of other.txt is the folder "used", so mkdirs creates that folder before
        // createNewFile; the one file makes the folder non-empty, and workspace creation there
        // must be refused.
        File used = new File(folder.getRoot(), "used");
        new File(used, "other.txt").getParentFile().mkdirs();
        new File(used, "other.txt").createNewFile();
        try {
            admin(svn).createRepositoryWorkspace(fileConnection(used, "alice"), svn);
            fail();
        }
        catch (NdRepositoryException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("FailedToCreateWorkspaceBecauseIsNotEmpty"));
        }
    }

    @Test
    public void checkInFailsWhenTheServerRepositoryIsGone() throws Exception {
        NdScmServerConnection svn = createRepository();
        NdWorkspace workspace = openWorkspace(svn, "alice");
        NdWorkspaceItem item = workspace.createWorkspaceItem("rule.xml", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        // Removing the server repository folder between the local add and the check-in makes the
        // commit fail while the local working copy stays in place.
        SVNFileUtil.deleteAll(new File(folder.getRoot(), "svn"), true);
        try {
            item.checkIn("first");
            fail();
        }
        catch (NdRepositoryException e) {
            // the item stays added locally, not checked in
            assertEquals(1, item.getStatusInfo().getVersionStatus());
        }
    }

    /**
     * newFolder("svn") throws if the folder already exists, so this helper can run only once per
     * test. createLocalRepository returns the repository URL, whose string form becomes the server
     * URL, and the versioning repository is then created once through the admin.
     */
    private NdScmServerConnection createRepository() throws Exception {
        NdScmServerConnection svn = new NdScmServerConnection();
        svn.setServerUrl(SVNRepositoryFactory.createLocalRepository(folder.newFolder("svn"), true, false).toString());
        svn.setRepositoryName("rules");
        svn.setUser("alice");
        svn.setRepositoryVersionSystemAdminFactory(new NdRepositoryVersionSystemAdminFactory(NdSvnVersionSystemAdmin.class.getName()));
        svn.setVersioningSystemVersionManagerFactory(new NdVersioningSystemVersionManagerFactory(NdSvnVersionSystemVersionManager.class.getName()));
        admin(svn).createVersioningRepository(config(svn));
        return svn;
    }

    /**
     * Checks the repository out into a new folder and opens it through a connection file, as the
     * callers load theirs.
     */
    private NdWorkspace openWorkspace(NdScmServerConnection svn, String user) throws Exception {
        // The checkout target "rules" sits inside a new empty folder, so it does not exist yet;
        // the connection file has a fixed path, so another call in the same test would overwrite
        // it.
        File workspaceFolder = new File(folder.newFolder(), "rules");
        File connectionFile = new File(folder.getRoot(), "connection.xml");
        Files.write(connectionFile.toPath(), ("<FileRepositoryConnection RepositoryFolder=\"" + workspaceFolder.getPath()
            + "\" User=\"" + user + "\"/>").getBytes("UTF-8"));
        // The connection is loaded from a file rather than built in code, so the loader's reading
        // of RepositoryFolder and User is exercised as well.
        NdFileRepositoryConnection connection =
            (NdFileRepositoryConnection) NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(connectionFile.getPath());
        // The admin must create the workspace, which is the checkout, in the connection's folder
        // before NdRepositoryFactory opens a workspace on that folder.
        admin(svn).createRepositoryWorkspace(connection, svn);
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        return workspace;
    }

    /**
     * Each call returns a new config describing a file repository named "rules" whose versioning
     * goes through the SVN workspace version manager and the given server connection.
     */
    private static NdRepositoryConfig config(NdScmServerConnection svn) {
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(svn);
        versioning.setRepositoryVersionManagerFactory(new NdRepositoryVersionManagerFactory(NdSvnWorkspaceVersionManager.class.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        return config;
    }

    /**
     * Each call builds a new admin from the connection's factory; no instance is kept between
     * calls.
     */
    private static NdRepositoryVersionSystemAdmin admin(NdScmServerConnection svn) {
        return svn.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
    }

    /**
     * Builds the connection in code with no connection file; it is used where workspace creation
     * is expected to be refused.
     */
    private static NdFileRepositoryConnection fileConnection(File folder, String user) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(folder.getPath());
        connection.setUser(user);
        return connection;
    }
}
