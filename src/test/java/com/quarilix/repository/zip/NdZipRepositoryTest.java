/*
 * Creates a zip-backed repository in a fresh temporary folder through its admin, runs shared
 * KindCheck scenarios against it and then inspects the zip directly. createZipRepository builds
 * the connection from a tag table and creates the workspace at once, so every test starts with
 * rules.zip already on disk. config supplies the repository name and class that the admin needs.
 * The first test relies on that existing file to show that a second createWorkspace call is
 * refused.
 */
package com.quarilix.repository.zip;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quarilix.repository.KindCheck;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.io.File;
import java.util.Hashtable;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The zip storage kind: a repository kept in one zip file, created by its admin. */
public class NdZipRepositoryTest {

    /**
     * Each test gets a fresh folder, so rules.zip never survives from an earlier test, and the
     * duplicate-creation check depends only on createZipRepository.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesAndReadsAnItemAndRefusesToCreateTwice() throws Exception {
        // This is the same path that createZipRepository passes under REPOSITORY_ZIP_PATH_TAG. The
        // two must stay in step, or the ZipFile opened below reads a different file.
        File zip = new File(folder.getRoot(), "rules.zip");
        NdWorkspaceConnection connection = createZipRepository();
        NdRepositoryConfig config = config(connection);

        KindCheck.storeAndReadBack(connection, "10 percent");
        // The archive is opened with java.util.zip after the store, so the entry is found only if
        // the connection has written it to disk by then. The expected entry name starts with the
        // repository name.
        try (ZipFile file = new ZipFile(zip)) {
            assertTrue(file.getEntry("rules/pricing/discount") != null);
        }

        try {
            // Reusing the same connection and config means the admin finds the zip file that
            // createZipRepository already made. The check matches the message key rather than the
            // full text.
            connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config);
            fail("the zip file exists already");
        } catch (NdRepositoryException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("FailedToCreateZipRepositoryWorkspaceBecauseFileAlreadyExists"));
        }
    }

    @Test
    public void renamedDirectoryKeepsItsItems() throws Exception {
        NdWorkspaceConnection connection = createZipRepository();
        KindCheck.renameDirectoryKeepsItsItems(connection);
    }

    /** A zip repository "rules" in rules.zip of the test folder, created by its admin. */
    private NdWorkspaceConnection createZipRepository() throws Exception {
        Hashtable<String, String> args = new Hashtable<>();
        // The factory picks the connection implementation from this class-name tag, and the cast
        // below assumes it yields a workspace connection.
        args.put(NdRepositoryConnection.REPOSITORY_CONNECTION_CLASS_TAG, NdZipRepositoryConnection.class.getName());
        args.put(NdRepositoryConnection.REPOSITORY_NAME_TAG, "rules");
        args.put(NdZipRepositoryConnection.REPOSITORY_ZIP_PATH_TAG, new File(folder.getRoot(), "rules.zip").getPath());
        NdWorkspaceConnection connection = (NdWorkspaceConnection) NdRepositoryFactory.newRepositoryConnection(args);
        // Creating the workspace here, before any test step runs, is what produces the zip file.
        connection.getRepositoryAdminFactory().newRepositoryAdmin().createWorkspace(connection, config(connection));
        return connection;
    }

    private static NdRepositoryConfig config(NdWorkspaceConnection connection) {
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setRepositoryClassName(connection.getRepositoryClassName());
        return config;
    }
}
