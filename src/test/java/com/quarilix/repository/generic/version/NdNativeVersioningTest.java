/*
 * Checks native versioning, where a file repository in an "attic" folder keeps the versions of
 * file workspaces. createVersioningRepository builds a version-manager config (shared or private
 * workspaces; the native manager by default, or another class given by name) around a connection
 * to that folder. It then asks the attic's system admin to create the versioning repository. Each
 * test must next register its workspace folders with createRepositoryWorkspace, and only after
 * that can the factory open them under any user. The helpers populate, item, owners and versioning
 * are shared by the check-out tests. owners reads lock holders through the workspace's own system
 * admin and the versioning connection stored in its config.
 */
package com.quarilix.repository.generic.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.File;
import java.nio.charset.Charset;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Native versioning: a file repository serves as the versioning (attic) repository of a file
 * workspace, shared or private; items are checked in, out, deleted and have their history.
 */
public class NdNativeVersioningTest {

    /**
     * A fresh root per test holds the attic folder and the workspace folders, so no versions or
     * locks carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the connection in code rather than from XML. The repository name is the folder's last
     * path element, which makes it "attic" for the attic folder and matches the config name set
     * below. The user given here is the one check-outs and labels are recorded under.
     */
    private NdFileRepositoryConnection fileConnection(File repositoryFolder, String user) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(repositoryFolder.getPath());
        connection.setRepositoryName(repositoryFolder.getName());
        connection.setUser(user);
        return connection;
    }

    /**
     * Shared workspaces with the native manager.
     */
    private NdNativeVersioningRepositoryConnection createVersioningRepository() throws Exception {
        return createVersioningRepository(false);
    }

    /**
     * The native manager with the given workspace mode.
     */
    private NdNativeVersioningRepositoryConnection createVersioningRepository(boolean privateWorkspaces) throws Exception {
        return createVersioningRepository(privateWorkspaces, NdNativeRepositoryVersionManager.class);
    }

    /**
     * The manager class is passed to the factory only by its name.
     */
    private NdNativeVersioningRepositoryConnection createVersioningRepository(boolean privateWorkspaces, Class<?> manager) throws Exception {
        NdNativeVersioningRepositoryConnection attic =
            new NdNativeVersioningRepositoryConnection(fileConnection(new File(folder.getRoot(), "attic"), "alice"));
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setPrivateWorkspaceSupported(privateWorkspaces);
        versioning.setVersioningRepositoryConnection(attic);
        versioning.setRepositoryVersionManagerFactory(
            new NdRepositoryVersionManagerFactory(manager.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        // Must match the name fileConnection derived from the attic folder.
        config.setRepositoryName("attic");
        // The versioning repository itself is a file repository, so versions are kept as files
        // under the attic folder.
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        // This has to run before any createRepositoryWorkspace call that points at the same attic
        // connection.
        admin(attic).createVersioningRepository(config);
        return attic;
    }

    /**
     * Each call asks the connection's factory for a new admin object.
     */
    private static NdRepositoryVersionSystemAdmin admin(NdNativeVersioningRepositoryConnection attic) {
        return attic.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
    }

    @Test
    public void itemIsCheckedInOutAndHasItsHistory() throws Exception {
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository(true);
        NdFileRepositoryConnection workspaceConnection = fileConnection(new File(folder.getRoot(), "rules"), "alice");
        // Registers the rules folder as a workspace of the attic; without this the factory could
        // not open it as a versioned workspace.
        admin(attic).createRepositoryWorkspace(workspaceConnection, attic);

        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(workspaceConnection);
        workspace.openConnection(1);
        NdWorkspaceItem item = workspace.createWorkspaceItem("rule", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        // A check-in, a check-out to edit, then a second check-in: this leaves exactly two
        // versions.
        item.checkIn("first");
        item.checkOut();
        item.setContent(new NdRepositoryItemContent("<rule a=\"1\"/>"));
        item.checkIn("second");

        NdRepositoryVersionHistory[] history = item.getHistory();
        // History is listed newest first, so index 0 is the second check-in.
        assertEquals(2, history.length);
        assertEquals("second", history[0].getComment());
        assertEquals("first", history[1].getComment());

        // the check-in of a deletion marks its comment, which marks the version as a deletion
        item.checkOut();
        // The deletion is made while the item is checked out, and it becomes a version only when
        // checked in.
        item.delete();
        item.checkIn("obsolete");
        // The item is gone from the workspace, so its history is read by the location /rule
        // through the system version manager. The trailing [0] takes the histories of the only
        // location asked for.
        history = workspace.getSystemVersionManager().getHistories(
            new NdLocation[] { NdLocationFactory.createLocation("/rule") })[0];
        // The stored comment is the given comment prefixed with "[Deleted] ", so "obsolete"
        // becomes "[Deleted] obsolete".
        assertEquals("[Deleted] obsolete", history[0].getComment());
        assertTrue(history[0].isDeleted());
        workspace.closeConnection();
    }

    @Test
    public void configWithoutVersionManagerIsRefused() throws Exception {
        // The attic connection is built but no versioning repository is created on it.
        NdNativeVersioningRepositoryConnection attic =
            new NdNativeVersioningRepositoryConnection(fileConnection(new File(folder.getRoot(), "attic"), "alice"));
        try {
            // An empty config names no version manager, so creation fails with this marker in its
            // message.
            admin(attic).createVersioningRepository(new NdRepositoryConfig());
            fail("the config names no version manager");
        } catch (NdRepositoryException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("CouldNotFindVersionManagerConfiguration"));
        }
    }

    /**
     * Every call opens a new workspace object on the same rules folder under the given user, so
     * several users share one workspace folder. The folder must already be registered with the
     * attic.
     */
    private NdWorkspace open(String user) throws Exception {
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(fileConnection(new File(folder.getRoot(), "rules"), user));
        workspace.openConnection(1);
        return workspace;
    }

    /** Adds the folder rules with the items r1 and r2, each checked in. */
    private static NdWorkspace populate(NdWorkspace workspace) throws Exception {
        // The folder is added and checked in before any item is created in it. Each item's content
        // is its own name as an empty element, for example r1 gives <r1/>.
        NdWorkspaceDirectory rules = workspace.createWorkspaceDirectory("rules", false);
        workspace.addRepositoryDirectory(rules, new NdRepositoryEntryAttribute[0]);
        rules.checkIn("rules");
        for (String name : new String[] { "r1", "r2" }) {
            NdWorkspaceItem item = rules.createWorkspaceItem(name, false);
            rules.addRepositoryItem(item, new NdRepositoryItemContent("<" + name + "/>"), null);
            item.checkIn("first");
        }
        // Returns the same workspace so that callers can chain populate(open(...)).
        return workspace;
    }

    private static NdWorkspaceItem item(NdWorkspace workspace, String name) throws Exception {
        // Resolves rules/name afresh in the given workspace, so each user's workspace yields its
        // own entry object for the same stored item.
        return (NdWorkspaceItem) ((NdWorkspaceDirectory) workspace.lookupRepositoryEntry("rules")).lookupRepositoryEntry(name);
    }

    private static String owners(NdWorkspace workspace) throws Exception {
        // Lists lock infos recursively from the workspace root and appends each holder's user id
        // followed by ';'. Two locks give "x;y;", and none give the empty string. The order is
        // whatever the listing returns.
        NdRepositoryEntryLockInfo[] locks = workspace.getRepositoryVersionSystemAdmin().listCheckedOutEntries(
            NdRepositorySupport.getLocation(workspace), true, versioning(workspace));
        String owners = "";
        for (int i = 0; i < locks.length; i++) {
            owners += locks[i].getUserId() + ";";
        }
        return owners;
    }

    private static NdVersioningRepositoryConnection versioning(NdWorkspace workspace) {
        // Reads the versioning connection from the workspace's stored config rather than using the
        // attic object the test holds.
        return workspace.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
    }

    /**
     * As the server and the file admin do: the workspace's system admin with the versioning
     * connection of the workspace's config; the check-outs are in the workspace's own attics, and
     * no user means every user.
     */
    @Test
    public void checkOutsOfAWorkspaceAreReleasedByUserByEntryAndAll() throws Exception {
        // Shared workspaces, so all three users below work in one folder.
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository();
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        NdWorkspace alice = populate(open("alice"));
        item(alice, "r1").checkOut();
        NdWorkspace dave = open("dave");
        // Two users now each hold one item checked out.
        item(dave, "r2").checkOut();

        NdWorkspace admin = open("admin");
        NdLocation root = NdRepositorySupport.getLocation(admin);
        // The replace folds both possible listing orders into one, so the assertion does not
        // depend on the order.
        assertEquals("alice;dave;", owners(admin).replace("dave;alice;", "alice;dave;"));
        // A recursive release from the root, limited to one user, leaves only the other user's
        // lock.
        admin.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(root, true, "dave", versioning(admin));
        assertEquals("alice;", owners(admin));
        // Releasing by an explicit entry location with no user removes the remaining lock,
        // although the admin workspace's user never held it.
        admin.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(
            new NdLocation[] { NdRepositorySupport.getLocation(item(admin, "r1")) }, null, versioning(admin));
        assertEquals("", owners(admin));

        item(dave, "r2").checkOut();
        // After a new lock, a recursive release from the root with no user clears every holder.
        admin.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(root, true, null, versioning(admin));
        assertEquals("", owners(admin));
    }

    /** A folder's check-out in a shared workspace is recorded in the folder's own attic. */
    @Test
    public void folderCheckOutOfAWorkspaceIsReleasedFromTheRootTheFolderAndAsAnEntry() throws Exception {
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository();
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        // The folder object comes from the first user's workspace, where populate has already
        // checked it in.
        NdWorkspaceDirectory rules = (NdWorkspaceDirectory) populate(open("alice")).lookupRepositoryEntry("rules");
        NdWorkspace admin = open("admin");
        // The folder's location is taken once and reused for two of the three releases below.
        NdLocation location = NdRepositorySupport.getLocation(rules);

        rules.checkOut();
        // Each of the three releases starts from a fresh check-out and must leave no lock. The
        // folder's own lock has to be found from the root, from the folder itself, and as a listed
        // entry.
        admin.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(NdRepositorySupport.getLocation(admin), true, "alice", versioning(admin));
        assertEquals("", owners(admin));
        rules.checkOut();
        admin.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(location, true, "alice", versioning(admin));
        assertEquals("", owners(admin));
        rules.checkOut();
        admin.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(new NdLocation[] { location }, null, versioning(admin));
        assertEquals("", owners(admin));
    }

    /** In a private workspace the check-outs are recorded in the versioning repository. */
    @Test
    public void checkOutsOfAPrivateWorkspaceAreReleasedForEveryUser() throws Exception {
        // Private workspaces: locks go to the versioning repository, not the workspace folder.
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository(true);
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        NdWorkspace alice = populate(open("alice"));
        item(alice, "r1").checkOut();
        item(alice, "r2").checkOut();
        // Both locks belong to the same user, so the owner string repeats the name.
        assertEquals("alice;alice;", owners(alice));
        alice.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(
            new NdLocation[] { NdRepositorySupport.getLocation(item(alice, "r1")) }, null, versioning(alice));
        // Only the listed entry was released; the other item stays locked.
        assertEquals("alice;", owners(alice));
        alice.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(NdRepositorySupport.getLocation(alice), true, null, versioning(alice));
        // A recursive release from the root with no user removes the rest.
        assertEquals("", owners(alice));
    }

    /** In a private workspace a folder's check-out released by its path is released. */
    @Test
    public void folderCheckOutOfAPrivateWorkspaceIsReleasedAsAnEntry() throws Exception {
        // Private workspaces; only the folder is checked out here.
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository(true);
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        NdWorkspace alice = populate(open("alice"));
        NdWorkspaceDirectory rules = (NdWorkspaceDirectory) alice.lookupRepositoryEntry("rules");
        rules.checkOut();
        alice.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(
            new NdLocation[] { NdRepositorySupport.getLocation(rules) }, null, versioning(alice));
        // Releasing the folder by its location leaves no lock anywhere under the root.
        assertEquals("", owners(alice));
    }

    private static String workspaceUser(NdFileRepositoryConnection connection) throws Exception {
        // Opens a storage repository on the connection and reads the workspace user from the
        // config stored in the workspace folder, not from the connection object.
        return NdRepositoryFactory.newStorageRepository(connection).getRepositoryConfig()
            .getRepositoryVersionManagerConfig().getWorkspaceUser();
    }

    /** Committing one workspace's configuration and updating another's leaves each its own user. */
    @Test
    public void configUpdateKeepsTheWorkspaceUser() throws Exception {
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository(true);
        NdFileRepositoryConnection alice = fileConnection(new File(folder.getRoot(), "ws-alice"), "alice");
        NdFileRepositoryConnection carol = fileConnection(new File(folder.getRoot(), "ws-carol"), "carol");
        // Two workspace folders, each registered under its own user.
        admin(attic).createRepositoryWorkspace(alice, attic);
        admin(attic).createRepositoryWorkspace(carol, attic);

        admin(attic).updateWorkspaceConfiguration(carol, attic);
        // An update made before any commit still keeps the second workspace's own user.
        assertEquals("carol", workspaceUser(carol));
        // Committing the first workspace's configuration stores it in the attic. The update that
        // follows must not carry the first user into the second workspace.
        admin(attic).commitWorkspaceConfiguration(alice, attic);
        admin(attic).updateWorkspaceConfiguration(carol, attic);
        assertEquals("carol", workspaceUser(carol));
        // The second workspace must still open after the updates; any exception fails the test.
        NdRepositoryFactory.newWorkspace(carol).openConnection(1);
    }

    /** Setting a label the item already has leaves the label info free for the next user. */
    @Test
    public void labelSetTwiceLeavesTheLabelsFreeForAnotherUser() throws Exception {
        // Shared workspaces, so both users reach the same item.
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository();
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        NdWorkspace alice = populate(open("alice"));
        item(alice, "r1").setLabel("release1");
        // The same user sets the same label twice; this must not leave the label info held.
        item(alice, "r1").setLabel("release1");
        // A second user's workspace sets a different label, which works only if the label info was
        // left free.
        item(open("dave"), "r1").setLabel("release2");
        // Two distinct labels: the repeated one is counted once.
        assertEquals(2, item(alice, "r1").getLabels().length);
    }

    /**
     * As the RMI server's accessor does, the version manager is asked to cancel the check-out of
     * an item never checked in: the item is left as it is.
     */
    @Test
    public void cancelCheckOutOfAnItemNeverCheckedInLeavesIt() throws Exception {
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository();
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        NdWorkspace alice = open("alice");
        // The item is added but never checked in, so it has no version yet.
        NdWorkspaceItem item = alice.createWorkspaceItem("draft", false);
        alice.addRepositoryItem(item, new NdRepositoryItemContent("<draft/>"), null);
        // The item is looked up again after adding, so cancelCheckOut receives the entry the
        // workspace stores.
        item = (NdWorkspaceItem) alice.lookupRepositoryEntry("draft");
        alice.getWorkspaceVersionManager().cancelCheckOut(new NdRepositoryEntry[] { item });
        // The cancel leaves the unversioned content in place.
        assertEquals("<draft/>", item.getContent().getData());
    }

    /** A folder checked in from one private workspace is brought into another under its own name. */
    @Test
    public void updateBringsAFolderOfAnotherPrivateWorkspaceUnderItsName() throws Exception {
        // Private workspaces with two separate folders, each registered for its own user.
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository(true);
        admin(attic).createRepositoryWorkspace(fileConnection(new File(folder.getRoot(), "rules"), "alice"), attic);
        NdFileRepositoryConnection bobConnection = fileConnection(new File(folder.getRoot(), "bob"), "bob");
        admin(attic).createRepositoryWorkspace(bobConnection, attic);
        // Populating the first workspace checks the folder and both items in to the shared attic.
        populate(open("alice"));
        NdWorkspace bob = NdRepositoryFactory.newWorkspace(bobConnection);
        bob.openConnection(1);
        // The second workspace starts empty and gets the folder and items from the attic through
        // this update.
        bob.update(true);
        NdWorkspaceDirectory rules = (NdWorkspaceDirectory) bob.lookupRepositoryEntry("rules");
        // The innovatorName attribute holds the folder's plain name.
        assertEquals("rules", NdRepositorySupport.getRepositoryEntryAttributeValue(rules, "innovatorName"));
        // The item arrives with the content that was checked in.
        assertEquals("<r1/>", ((NdWorkspaceItem) rules.lookupRepositoryEntry("r1")).getContent().getData());
    }

    /** Versions kept in zips: an item named with non-ASCII letters keeps its versions once reopened. */
    @Test
    public void zipVersionsOfAnItemWithANonAsciiNameStayReachable() throws Exception {
        // the manifest is written and read in the default charset, which must hold the name
        Assume.assumeTrue(Charset.defaultCharset().newEncoder().canEncode("Pr\u00fcfung"));
        // The zip manager with private workspaces, so versions are stored in zips inside the
        // attic.
        NdNativeVersioningRepositoryConnection attic = createVersioningRepository(true, NdZipRepositoryVersionManager.class);
        NdFileRepositoryConnection connection = fileConnection(new File(folder.getRoot(), "rules"), "alice");
        admin(attic).createRepositoryWorkspace(connection, attic);
        NdWorkspace workspace = open("alice");
        NdWorkspaceItem item = workspace.createWorkspaceItem("Pr\u00fcfung", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        item.checkIn("first");
        item.checkOut();
        item.setContent(new NdRepositoryItemContent("<rule a=\"1\"/>"));
        item.checkIn("second");
        // Closing and then reopening below makes the versions come back from the stored zips
        // rather than from this workspace object.
        workspace.closeConnection();

        workspace = open("alice");
        item = (NdWorkspaceItem) workspace.lookupRepositoryEntry("Pr\u00fcfung");
        // Version "1" is the first check-in, so its content is the original element.
        NdRepositoryItem first = workspace.getWorkspaceVersionManager().getItemByVersion(item, "1");
        assertEquals("<rule/>", first.getContent().getData());
        // The version entry's name is the item name followed by an underscore and the version
        // number; version 1 gives the name plus "_1".
        assertEquals("Pr\u00fcfung_1", NdRepositorySupport.getRepositoryEntryAttributeValue(first, "innovatorName"));
        workspace.closeConnection();
    }
}
