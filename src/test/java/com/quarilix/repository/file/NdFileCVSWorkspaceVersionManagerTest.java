/*
 * Exercises NdFileCVSWorkspaceVersionManager against a real local CVS repository, made with the
 * cvs command in a temporary folder. openVersionedWorkspace initialises that repository and has
 * the version system admin create the versioning repository from a config that ties
 * NdFileRepository to the CVS connection. It then opens a first working copy. openWorkingCopy adds
 * further copies and relies on the fields that openVersionedWorkspace sets, so it must run after
 * it. The tests add items, check them in and out, and read status, history, labels and differences
 * back.
 */
package com.quarilix.repository.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.lib.cvsclient.CVSRoot;

/**
 * A file repository versioned in a local CVS repository (Debian's cvs): the version system admin
 * creates the module and the working copy, the workspace then checks items in and out.
 */
public class NdFileCVSWorkspaceVersionManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openVersionedWorkspace and read by openWorkingCopy, so every extra working copy uses
     * the same CVS connection and admin.
     */
    private NdFileCVSServerConnection cvs;
    private NdRepositoryVersionSystemAdmin admin;

    private NdWorkspace openVersionedWorkspace() throws Exception {
        File root = new File(folder.getRoot(), "cvsroot");
        Process init = new ProcessBuilder("cvs", "-d", root.getPath(), "init").inheritIO().start();
        // A failed cvs init stops the test here, before any repository call.
        assertEquals(0, init.waitFor());
        // lets users who are not in the cvs admin group lock and unlock files
        try (FileWriter config = new FileWriter(new File(root, "CVSROOT/config"), true)) {
            config.write("UserAdminOptions=kluL\n");
        }

        Hashtable<String, String> cvsArgs = new Hashtable<>();
        cvsArgs.put(NdFileCVSServerConnection.CVS_CONNECTION_TYPE, "local");
        // The canonical path gives the local connection an absolute root with symbolic links
        // resolved.
        cvsArgs.put(NdFileCVSServerConnection.CVS_CONNECTION_PATH, root.getCanonicalPath());
        cvsArgs.put(NdFileCVSServerConnection.CVS_CONNECTION_MODULE, "rules");
        cvs = new NdFileCVSServerConnection(cvsArgs);

        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(cvs);
        versioning.setRepositoryVersionManagerFactory(
            new NdRepositoryVersionManagerFactory(NdFileCVSWorkspaceVersionManager.class.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryClassName(NdFileRepository.class.getName());
        config.setRepositoryVersionManagerConfig(versioning);

        admin = cvs.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        // The versioning repository must exist before any working copy can be created from it.
        admin.createVersioningRepository(config);
        return openWorkingCopy("workspace");
    }

    private NdWorkspace openWorkingCopy(String name) throws Exception {
        Hashtable<String, String> fileArgs = new Hashtable<>();
        // Each working copy gets its own folder under the temporary root, named after the copy.
        fileArgs.put(NdFileRepositoryConnection.REPOSITORY_CONNECTION_FOLDER_TAG,
            new File(folder.getRoot(), name).getCanonicalPath());
        // The repository name matches the CVS module name set on the connection.
        fileArgs.put("com_quarilix_repository_repositoryname", "rules");
        fileArgs.put("com_quarilix_repository_username", System.getProperty("user.name"));
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection(fileArgs);
        // The admin creates the working copy in the folder before a workspace is opened on it.
        admin.createRepositoryWorkspace(connection, cvs);

        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(1);
        return workspace;
    }

    @Test
    public void checksInChecksOutAndReportsHistoryLabelsAndLocks() throws Exception {
        NdWorkspace workspace = openVersionedWorkspace();
        assertTrue(workspace.isVersioned());
        NdWorkspaceItem item = workspace.createWorkspaceItem("discount", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("10 percent"),
            new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("owner", "ann") });
        item = (NdWorkspaceItem) workspace.lookupRepositoryEntry("discount");
        // The status codes asserted below trace the item: 1 after adding, 5 after a check-in, 5
        // again after a cancelled check-out, and 3 once checked-out content changes.
        assertEquals(1, item.getStatusInfo().getVersionStatus());

        item.checkIn("first");
        assertEquals(5, item.getStatusInfo().getVersionStatus());
        // CVS numbers the first revision of a file 1.1 and the next check-in 1.2.
        assertEquals("1.1", item.getStatusInfo().getWorkingVersionId());

        item.checkOut();
        // Checking out takes a lock held by this user.
        assertEquals(NdRepositoryEntryLockInfo.LOCKED_BY_THIS_USER, item.getEntryLockInfo().getLockStatus());
        assertEquals("1.1", item.getHistory()[0].getVersionId());
        item.setContent(new NdRepositoryItemContent("11 percent"));
        // Cancelling the check-out drops the edit and brings back the checked-in content.
        item.cancelCheckOut();
        assertEquals(5, item.getStatusInfo().getVersionStatus());
        assertEquals("10 percent", item.getContent().getData());

        item.checkOut();
        item.setContent(new NdRepositoryItemContent("12 percent"));
        assertEquals(3, item.getStatusInfo().getVersionStatus());
        item.checkIn("second");
        // Checking in releases the lock again.
        assertEquals(NdRepositoryEntryLockInfo.NOT_LOCKED, item.getEntryLockInfo().getLockStatus());

        NdRepositoryVersionHistory[] history = item.getHistory();
        assertEquals(2, history.length);
        // The history lists the newest revision first.
        assertEquals("1.2", history[0].getVersionId());
        assertEquals("second", history[0].getComment());
        assertEquals("first", history[1].getComment());

        item.setLabel("release1");
        NdRepositoryVersionLabel[] labels = item.getLabels();
        assertEquals(1, labels.length);
        assertEquals("release1", labels[0].getLabel());
        // The label lands on the revision that was current when it was set, here 1.2.
        assertEquals("1.2", labels[0].getRevision());

        // getItemByVersion returns the item as it was at an older revision, here with its first
        // content.
        assertEquals("10 percent", workspace.getWorkspaceVersionManager().getItemByVersion(item, "1.1")
            .getContent().getData());
        String diff = workspace.getWorkspaceVersionManager().difference(item, "1.1", "1.2");
        // The diff marks removed lines with a leading minus and added lines with a leading plus,
        // each on its own line.
        assertTrue(diff, diff.contains("\n-10 percent\n") && diff.contains("\n+12 percent\n"));
        // The diff must not contain the text innovator_attbs anywhere.
        assertFalse(diff, diff.contains("innovator_attbs"));
        workspace.closeConnection();
    }

    /** Checks in a new folder "cards", then its new item "limit" (content "500"). */
    private NdWorkspaceItem checkInFolderAndItem(NdWorkspace workspace) throws Exception {
        NdWorkspaceDirectory cards = workspace.createWorkspaceDirectory("cards", false);
        workspace.addRepositoryDirectory(cards, new NdRepositoryEntryAttribute[0]);
        cards = (NdWorkspaceDirectory) workspace.lookupRepositoryEntry("cards");
        // The folder is checked in first; the item is then created, added and checked in inside
        // it.
        cards.checkIn("folder", false);
        NdWorkspaceItem item = cards.createWorkspaceItem("limit", false);
        cards.addRepositoryItem(item, new NdRepositoryItemContent("500"), new NdRepositoryEntryAttribute[0]);
        item = (NdWorkspaceItem) cards.lookupRepositoryEntry("limit");
        item.checkIn("first");
        return item;
    }

    @Test
    public void itemOfAFolderJustCheckedInChecksInAtOnce() throws Exception {
        NdWorkspace workspace = openVersionedWorkspace();
        // The item in the freshly checked-in folder gets revision 1.1 from its first check-in.
        assertEquals("1.1", checkInFolderAndItem(workspace).getStatusInfo().getWorkingVersionId());
        workspace.closeConnection();
    }

    @Test
    public void rootUpdateOfACopyWithFoldersBringsAnotherCopysChange() throws Exception {
        NdWorkspace ann = openVersionedWorkspace();
        checkInFolderAndItem(ann);

        // The second working copy is created after the first copy's check-ins.
        NdWorkspace bob = openWorkingCopy("bob");
        // The update from the workspace root brings the new folder and its item into this copy,
        // which the lookup below needs.
        bob.update(true);
        NdWorkspaceItem item = (NdWorkspaceItem) ((NdWorkspaceDirectory) bob.lookupRepositoryEntry("cards")).lookupRepositoryEntry("limit");
        assertEquals("500", item.getContent().getData());
        ann.closeConnection();
        bob.closeConnection();
    }

    @Test
    public void differenceAgainstAnUnknownRevisionFails() throws Exception {
        NdWorkspace workspace = openVersionedWorkspace();
        NdWorkspaceItem item = workspace.createWorkspaceItem("discount", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("10 percent"), new NdRepositoryEntryAttribute[0]);
        item = (NdWorkspaceItem) workspace.lookupRepositoryEntry("discount");
        item.checkIn("first");
        try {
            // 9.9 is a revision the item never had, and cvs refuses it.
            workspace.getWorkspaceVersionManager().difference(item, "1.1", "9.9");
            fail("a revision the item does not have is refused");
        } catch (NdFileCVSCommandException expected) {
            // The exception carries the error lines cvs printed, and the first is the message
            // naming the tag and the file.
            assertEquals("cvs diff: tag 9.9 is not in file discount", expected.getErrors()[0]);
        }
        workspace.closeConnection();
    }

    @Test
    public void rootTakesAPasswordHoldingColonAndAt() throws Exception {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdFileCVSServerConnection.CVS_CONNECTION_TYPE, "pserver");
        args.put(NdFileCVSServerConnection.CVS_CONNECTION_HOST, "cvs.example.com");
        args.put(NdFileCVSServerConnection.CVS_CONNECTION_PATH, "/cvsroot");
        args.put("com_quarilix_repository_username", "ann");
        args.put("com_quarilix_repository_password", "p:w@rd");
        // In a pserver root the colon and the at sign separate user, password and host, so a
        // password holding both must still come back whole.
        CVSRoot root = CvsSupport.createCvsRoot(new NdFileCVSServerConnection(args));
        assertEquals("ann", root.getUserName());
        assertEquals("p:w@rd", root.getPassword());
        assertEquals("cvs.example.com", root.getHostName());
        assertEquals("/cvsroot", root.getRepository());
    }

    @Test
    public void differenceNeedsTheFirstVersionWhenASecondIsGiven() throws Exception {
        NdWorkspace workspace = openVersionedWorkspace();
        NdWorkspaceItem item = workspace.createWorkspaceItem("discount", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("10 percent"), new NdRepositoryEntryAttribute[0]);
        item = (NdWorkspaceItem) workspace.lookupRepositoryEntry("discount");
        item.checkIn("first");
        try {
            // Giving a second version with a null first one fails with a repository exception.
            workspace.getWorkspaceVersionManager().difference(item, null, "1.1");
            fail("a second version without a first is refused");
        } catch (NdRepositoryException expected) {
        }
        workspace.closeConnection();
    }
}
