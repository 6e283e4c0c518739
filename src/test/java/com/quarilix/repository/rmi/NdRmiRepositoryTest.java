/*
 * Starts a repository server as a separate JVM in a temporary folder before each test and destroys
 * it after. A generated server.xml serves a plain file repository under key "rules" and a natively
 * versioned one under key "versioned". open builds the connection table for an RMI client with a
 * given key and an optional user, turns it into a workspace and opens it. Tests drive the
 * workspace through the API, then drive the server's console by typing menu choices and waiting
 * for the next prompt. Within a test the prompt count given to await rises by one for each menu
 * round, 1 at start and 2 after the first choice.
 */
package com.quarilix.repository.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdVirtualWorkspaceItemFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rmi storage kind: a workspace opened through an RMI connection stores and reads items in the
 * file repository a running server serves, locks entries there, and opens on a natively versioned
 * repository.
 */
public class NdRmiRepositoryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server JVM; its console input and output are reached through type, await and output.
     */
    private JavaProcess server;
    /**
     * A free port chosen before the server starts, written into server.xml as ServerPort and used
     * by clients in the rmi URL.
     */
    private int port;

    @Before
    public void startServer() throws Exception {
        // The folder served under key "rules", with its attribute file; server.xml names it by the
        // relative path "repository", which resolves against the server's working folder, the temp
        // root.
        File repository = folder.newFolder("repository");
        new File(repository, ".innovator_repository_attbs").createNewFile();
        NdFileRepositoryConnection versioned = new NdFileRepositoryConnection();
        versioned.setRepositoryFolder(new File(folder.getRoot(), "versioned").getPath());
        // The versioned repository is created natively in the "versioned" folder before the server
        // starts, so the server finds it ready.
        NdRmiRepositoryServerAdminTest.createNativeRepository(versioned);
        port = JavaProcess.freePort();
        // Two RepositoryConnection elements, keyed "rules" and "versioned"; the server password
        // set here is what the lock-release menu asks for later.
        Files.write(new File(folder.getRoot(), "server.xml").toPath(), ("<RepositoryServerConfig"
            + " ServerName=\"NdRepositoryServer\" ServerPosterName=\"NdRepositoryServerPoster\""
            + " ServerPort=\"" + port + "\" Password=\"admin\"><RepositoryConnection RepositoryKey=\"rules\">"
            + "<FileRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" RepositoryFolder=\"repository\"/>"
            + "</RepositoryConnection><RepositoryConnection RepositoryKey=\"versioned\">"
            + "<FileRepositoryConnection Name=\"rules\" RepositoryFolder=\"versioned\" User=\"admin\"/>"
            + "</RepositoryConnection></RepositoryServerConfig>").getBytes());
        server = new JavaProcess(folder.getRoot(), NdRepositoryServer.class, "-serverConfiguration", "server.xml");
        // Tests only start once the first menu prompt has appeared.
        server.await("Your input: ", 1);
    }

    @After
    public void stopServer() {
        // Ends the server JVM even when a test failed midway.
        server.destroy();
    }

    private NdWorkspace open(String key) throws NdRepositoryException {
        return open(key, "ann");
    }

    /**
     * Builds the table an RMI client needs: connection class, repository name, rmi URL, server
     * name as set in server.xml, and the key that picks the served repository.
     */
    private NdWorkspace open(String key, String user) throws NdRepositoryException {
        Hashtable<String, String> args = new Hashtable<>();
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdRmiRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        // Hashtable refuses null values, so a null user leaves the user tag out; tests use that
        // for clients without a user.
        if (user != null) {
            args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_USER_TAG, user);
        }
        args.put(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_RMI_URL_TAG, "rmi://localhost:" + port);
        args.put(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_RMI_SERVER_TAG, "NdRepositoryServer");
        args.put(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_KEY_TAG, key);
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(
            (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args));
        // Every caller gets a workspace that is already open and must close it itself.
        workspace.openConnection(1);
        return workspace;
    }

    @Test
    public void storesAndReadsAnItemThroughTheServer() throws Exception {
        NdWorkspace workspace = open("rules");
        NdRepositoryDirectory dir = workspace.createRepositoryDirectory("pricing");
        workspace.addRepositoryDirectory(dir, new NdRepositoryEntryAttribute[0]);
        // The directory is looked up again after it is added, and the item is added through the
        // looked-up object.
        dir = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("pricing");
        NdRepositoryItem item = dir.createRepositoryItem("discount");
        dir.addRepositoryItem(item, new NdRepositoryItemContent("10 percent"),
            new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("owner", "ann") });
        workspace.closeConnection();

        // After the close, the content sits as a plain file at repository/pricing/discount on the
        // server's disk, so the server stored into its file repository.
        assertEquals("10 percent", new String(Files.readAllBytes(
            new File(folder.getRoot(), "repository/pricing/discount").toPath())));

        workspace = open("rules");
        NdRepositoryItem back = (NdRepositoryItem)
            ((NdRepositoryDirectory) workspace.lookupRepositoryEntry("pricing")).lookupRepositoryEntry("discount");
        assertEquals("10 percent", back.getContent().getData());
        // Menu choice 2 lists client sessions; the second prompt marks the end of that listing,
        // which must show the connected user.
        server.type("2");
        server.await("Your input: ", 2);
        assertTrue(server.output(), server.output().contains("Client User Id\t\t: ann"));
        workspace.closeConnection();
    }

    @Test
    public void anEntryLockedByAClientShowsOnTheServer() throws Exception {
        NdWorkspace workspace = open("rules");
        NdRepositoryDirectory dir = workspace.createRepositoryDirectory("pricing");
        workspace.addRepositoryDirectory(dir, new NdRepositoryEntryAttribute[0]);
        dir = (NdRepositoryDirectory) workspace.lookupRepositoryEntry("pricing");
        dir.addRepositoryItem(dir.createRepositoryItem("discount"), new NdRepositoryItemContent("10 percent"), new NdRepositoryEntryAttribute[0]);
        NdWorkspaceEntry discount = (NdWorkspaceEntry) dir.lookupRepositoryEntry("discount");
        // Menu choice 1 lists locked entries with global name and lock user, so the lock must show
        // there under the connection's user.
        discount.lock();
        server.type("1");
        server.await("Your input: ", 2);
        assertTrue(server.output(), server.output().contains("Entry Global Name\t: pricing/discount"));
        assertTrue(server.output(), server.output().contains("Lock User\t\t: ann"));
        discount.unlock();
        server.type("1");
        server.await("Your input: ", 3);
        // Searching only from the last "Lock Info" heading keeps the earlier listing, which still
        // shows the lock, out of the check after the unlock.
        assertTrue(server.output(), server.output().substring(server.output().lastIndexOf("Lock Info")).contains("NONE."));
        workspace.closeConnection();
    }

    @Test
    public void readsTheLockInfoOfAWorkspaceEntry() throws Exception {
        NdWorkspace workspace = open("rules");
        workspace.addRepositoryItem(workspace.createRepositoryItem("discount"), new NdRepositoryItemContent("10 percent"), new NdRepositoryEntryAttribute[0]);
        NdRepositoryEntry discount = workspace.lookupRepositoryEntry("discount");
        // The explicit lock manager must report the connection's user as the owner of the lock it
        // just took.
        workspace.getExplicitLockManager().lockEntry(discount);
        assertEquals("ann", workspace.getExplicitLockManager().getEntryLockInfo(discount).getUserId());
        workspace.closeConnection();
    }

    @Test
    public void locksAnEntryAfterTheWorkspaceIsReopened() throws Exception {
        NdWorkspace workspace = open("rules");
        workspace.addRepositoryItem(workspace.createRepositoryItem("discount"), new NdRepositoryItemContent("10 percent"), new NdRepositoryEntryAttribute[0]);
        // Closing and reopening the same workspace object, then locking, checks that lock calls
        // still work after a reopen.
        workspace.closeConnection();
        workspace.openConnection(1);
        NdRepositoryEntry discount = workspace.lookupRepositoryEntry("discount");
        workspace.getExplicitLockManager().lockEntry(discount);
        assertEquals("ann", workspace.getExplicitLockManager().getEntryLockInfo(discount).getUserId());
        workspace.closeConnection();
    }

    /** A client without a user locks an entry: another client still opens, its lock is refused, and the server releases its locks by user. */
    @Test
    public void aLockOfAClientWithoutUserRefusesAnotherClient() throws Exception {
        NdWorkspace workspace = open("rules");
        workspace.addRepositoryItem(workspace.createRepositoryItem("discount"), new NdRepositoryItemContent("10 percent"), new NdRepositoryEntryAttribute[0]);
        workspace.closeConnection();
        // A client with no user locks the entry; a second client with a user still opens, sees the
        // entry as locked, and its own lock attempt throws NdRmiRepositoryEntryLockException.
        NdWorkspace anonymous = open("rules", null);
        anonymous.getExplicitLockManager().lockEntry(anonymous.lookupRepositoryEntry("discount"));
        NdWorkspace bob = open("rules", "bob");
        NdRepositoryEntry discount = bob.lookupRepositoryEntry("discount");
        assertTrue(bob.getExplicitLockManager().getEntryLockInfo(discount).isEntryLocked());
        try {
            bob.getExplicitLockManager().lockEntry(discount);
            fail("locked by another client");
        } catch (NdRmiRepositoryEntryLockException expected) {
        }
        // Menu choice 4 releases locks by user: it asks for a user id, then the server password,
        // then reports the release before the next prompt.
        server.type("4");
        server.await("Please enter the user Id:", 1);
        server.type("bob");
        server.await("Please enter server password:", 1);
        server.type("admin");
        server.await("Your input: ", 2);
        assertTrue(server.output(), server.output().contains("have been released"));
        // Both sessions are closed so the server holds no open client when it is destroyed.
        bob.closeConnection();
        anonymous.closeConnection();
    }

    /** A natively versioned repository served: a client opens it; one without a user is refused and leaves no session. */
    @Test
    public void opensAWorkspaceOnANativelyVersionedRepository() throws Exception {
        // With a user, the versioned repository opens and reports itself as versioned.
        NdWorkspace workspace = open("versioned");
        assertTrue(workspace.isVersioned());
        workspace.closeConnection();
        try {
            // Without a user the open throws NdRepositoryRuntimeException, whose message carries
            // CouldNotFindValidUserIdForVersioning.
            open("versioned", null);
            fail("versioning needs a user");
        } catch (NdRepositoryRuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("CouldNotFindValidUserIdForVersioning"));
        }
        // The session listing must show no client user id at all: the refused open left no
        // session, and the first workspace's session ended when it closed.
        server.type("2");
        server.await("Your input: ", 2);
        assertFalse(server.output(), server.output().contains("Client User Id"));
    }

    /** Has a constructor an entry factory would have, but is none; marks in the server's folder that it was built. */
    public static class NoEntryFactory {
        public NoEntryFactory(NdWorkspace workspace) throws IOException {
            // The relative path resolves against the server JVM's working folder, the temp root,
            // where the test looks for it afterwards.
            new File("built").createNewFile();
        }
    }

    /** A client names the entry factory of its session: a factory is set, a class that is none is refused unbuilt. */
    @Test
    public void setsAnEntryFactoryAndRefusesAClassThatIsNone() throws Exception {
        NdWorkspace workspace = open("versioned");
        // The accessor on the server and the session id are reached through the RMI repository
        // behind the workspace.
        NdRmiRepository repository = (NdRmiRepository) workspace.getPhysicalRepositoryEntry();
        NdRepositoryAccessor accessor = repository.getRmiRepositoryAccessor();
        // A real entry factory class is accepted; the class that only has a matching constructor
        // is refused with RemoteException.
        accessor.setRepositoryEntryFactory(repository.getSessionId(), NdVirtualWorkspaceItemFactory.class.getName());
        try {
            accessor.setRepositoryEntryFactory(repository.getSessionId(), NoEntryFactory.class.getName());
            fail("not an entry factory");
        } catch (RemoteException expected) {
        }
        // The marker file is absent, so the server refused the class without running its
        // constructor.
        assertFalse(new File(folder.getRoot(), "built").exists());
        workspace.closeConnection();
    }

    @Test
    public void unknownRepositoryKeyIsRefused() throws Exception {
        try {
            // A key the server does not serve fails the open with NdRepositoryException.
            open("nosuchkey");
            fail("no repository is served under that key");
        } catch (NdRepositoryException expected) {
        }
    }
}
