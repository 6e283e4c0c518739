/*
 * Drives the server admin tool as separate JVMs through JavaProcess. One run with -start stays up
 * as the server manager, and later runs talk to it through the same server.xml. Every test
 * destroys the manager in a finally block, so a failed assertion does not leave a process running.
 * The versioning tests first build a natively versioned file repository in the temporary folder.
 * They then check out items directly on that folder, bypassing the server, and check that the
 * admin tool's release and list commands see those check-outs. createNativeRepository is also used
 * by NdRmiRepositoryTest.
 */
package com.quarilix.repository.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server admin tool: one run starts the server manager (and stays up to serve it), later runs
 * list, shut down, and one passes an option without its arguments; on a natively versioned
 * repository a run releases the check-outs of a user.
 */
public class NdRmiRepositoryServerAdminTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call takes a new free port, so tests do not collide. The relative names "server.xml"
     * and "repository" match the files made in the temporary folder that every JavaProcess here is
     * given.
     */
    private void writeServerConfig() throws Exception {
        Files.write(new File(folder.getRoot(), "server.xml").toPath(), ("<RepositoryServerConfig"
            + " ServerName=\"NdRepositoryServer\" ServerPosterName=\"NdRepositoryServerPoster\""
            + " ServerPort=\"" + JavaProcess.freePort() + "\" Password=\"admin\">"
            + "<RepositoryConnection RepositoryKey=\"rules\">"
            + "<FileRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" RepositoryFolder=\"repository\" User=\"admin\"/>"
            + "</RepositoryConnection></RepositoryServerConfig>").getBytes());
    }

    @Test
    public void startListShutdown() throws Exception {
        File repository = folder.newFolder("repository");
        // The repository folder and its empty attribute file exist before the manager starts.
        new File(repository, ".innovator_repository_attbs").createNewFile();
        writeServerConfig();

        JavaProcess manager = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
            "-serverConfiguration", "server.xml", "-start");
        try {
            // Later admin runs need a running manager, so nothing else starts until the manager
            // has printed "Ready." once.
            manager.await("Ready.", 1);

            JavaProcess list = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-listRepositories", "-listUsers", "rules");
            // A second JVM lists the repositories and the users of "rules" from the running
            // manager; exit status 0 means the command succeeded.
            assertEquals(0, list.waitFor());
            assertTrue(list.output(), list.output().contains("Repository Key:\t\t\t\trules"));
            assertTrue(list.output(), list.output().contains("------Repository Client List-----"));

            JavaProcess shutdown = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-shutdown", "-password", "admin");
            // The shutdown run needs the server password from server.xml.
            assertEquals(0, shutdown.waitFor());
            // The stop message comes from the manager process, so this shows that the shutdown
            // reached it.
            manager.await("Stopped the RMI service on port", 1);

            JavaProcess wrong = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-listCheckedOutEntriesByUser", "rules");
            // -listCheckedOutEntriesByUser is given a key but no user id, so the tool must exit
            // with status 255 and print its usage message.
            assertEquals(255, wrong.waitFor());
            assertTrue(wrong.output(), wrong.output().contains("must be followed by a valid repository key and user id"));
        } finally {
            // Runs even when an assertion fails, so the manager JVM never outlives the test.
            manager.destroy();
        }
    }

    /**
     * Each call returns a new connection on the same repository folder, differing only in its
     * user.
     */
    private NdFileRepositoryConnection connection(String user) {
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(new File(folder.getRoot(), "repository").getPath());
        connection.setUser(user);
        return connection;
    }

    /** Makes a natively versioned repository, whose workspace is the repository itself, in the folder. */
    static void createNativeRepository(NdFileRepositoryConnection connection) throws Exception {
        // The file connection is wrapped so that versioning data is kept in the same folder, and
        // the workspace is the repository itself.
        NdNativeVersioningRepositoryConnection versioning = new NdNativeVersioningRepositoryConnection(connection);
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(new NdRepositoryVersionManagerConfig());
        config.getRepositoryVersionManagerConfig().setVersioningRepositoryConnection(versioning);
        config.getRepositoryVersionManagerConfig().setRepositoryVersionManagerFactory(
            new NdRepositoryVersionManagerFactory(NdNativeRepositoryVersionManager.class.getName()));
        // Builds the versioning repository in the folder from the configuration: file repository
        // class, native version manager, and the wrapped connection.
        versioning.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin().createVersioningRepository(config);
    }

    /** A natively versioned repository with an item checked out by dave, served from a fresh start. */
    @Test
    public void releasesTheCheckOutsOfAUser() throws Exception {
        createNativeRepository(connection("dave"));
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection("dave"));
        workspace.openConnection(1);
        NdWorkspaceItem item = workspace.createWorkspaceItem("r1", false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        // The item is checked in once so that a version exists, then checked out, which makes dave
        // its owner.
        item.checkIn("first");
        item.checkOut();
        // The workspace is closed before the server starts, so only the server holds the
        // repository while the release runs.
        workspace.closeConnection();
        File info = new File(folder.getRoot(), "repository/__Attic/r1_version_info.xml");
        // The check-out is recorded as an Owner element in the item's version info file under
        // __Attic; this is the state the release must clear.
        assertTrue(new String(Files.readAllBytes(info.toPath())).contains("<Owner>dave</Owner>"));
        writeServerConfig();

        JavaProcess manager = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
            "-serverConfiguration", "server.xml", "-start");
        try {
            manager.await("Ready.", 1);
            JavaProcess release = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-releaseCheckedOutEntriesByUser", "rules", "dave", "-password", "admin");
            // The release runs with the key, the user and the server password; its output is the
            // failure message if the exit status is not 0.
            assertEquals(release.output(), 0, release.waitFor());
            // After the release the version info has no Owner element at all, so the check-out is
            // gone.
            assertTrue(new String(Files.readAllBytes(info.toPath())), !new String(Files.readAllBytes(info.toPath())).contains("<Owner>"));
        } finally {
            manager.destroy();
        }
    }

    /**
     * Prefixes every command with the server configuration and waits for the JVM to end, but does
     * not check its exit status; callers inspect the output instead.
     */
    private JavaProcess admin(String... args) throws Exception {
        JavaProcess admin = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
            Stream.concat(Stream.of("-serverConfiguration", "server.xml"), Stream.of(args)).toArray(String[]::new));
        admin.waitFor();
        return admin;
    }

    /**
     * Checks out a new item as alice directly on the repository folder, without the server, and
     * closes the workspace so the check-out is left on disk.
     */
    private void checkOut(String name) throws Exception {
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection("alice"));
        workspace.openConnection(1);
        NdWorkspaceItem item = workspace.createWorkspaceItem(name, false);
        workspace.addRepositoryItem(item, new NdRepositoryItemContent("<rule/>"), null);
        item.checkIn("first");
        item.checkOut();
        workspace.closeConnection();
    }

    /** After a first listing, entries checked out beside the server are seen by the release and by the next listing. */
    @Test
    public void seesEntriesCheckedOutAfterItsFirstListing() throws Exception {
        createNativeRepository(connection("alice"));
        writeServerConfig();
        JavaProcess manager = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
            "-serverConfiguration", "server.xml", "-start");
        try {
            manager.await("Ready.", 1);
            // The first listing runs before any check-out exists; the entries added afterwards
            // must still be found, not hidden by what this listing saw.
            admin("-listCheckedOutEntries", "rules");
            checkOut("r5");
            JavaProcess release = admin("-releaseCheckedOutEntry", "rules", "r5", "-password", "admin");
            // Releasing r5, which was checked out after the first listing, must not print an
            // error.
            assertFalse(release.output(), release.output().contains("Error"));
            checkOut("r6");
            JavaProcess list = admin("-listCheckedOutEntries", "rules");
            assertTrue(list.output(), list.output().contains("Item Path:\t\t\tr6"));
            // The new listing must show r6, checked out after the release, and no longer show the
            // released r5.
            assertFalse(list.output(), list.output().contains("r5"));
        } finally {
            manager.destroy();
        }
    }
}
