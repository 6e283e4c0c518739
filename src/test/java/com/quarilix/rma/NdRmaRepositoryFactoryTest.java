/*
 * Before every test, sets up a file workspace named rules whose versions live in a second file
 * repository named attic, writes a minimal ROM configuration into it, and opens an RMA session on
 * it through NdRmaRepositoryFactory. The tests then create or open projects through the session's
 * repository and inspect the files and workspace history left behind. connect must keep its order:
 * the versioning repository exists before the workspace is attached to it, and the configuration
 * file is written before the session connects.
 */
package com.quarilix.rma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.TypeIdException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An RMA session connects to a natively versioned file workspace and opens projects. A project is
 * built with its template manager, whose licence check refuses in this build, so the job runs up
 * to there.
 */
public class NdRmaRepositoryFactoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NdRmaSession session;

    /**
     * This is the rules workspace connection, kept so that a test can open its own workspace on it
     * and read entry history.
     */
    private NdFileRepositoryConnection connection;

    @Before
    public void connect() throws Exception
    {
        // a file workspace versioned natively in a second file repository, with the default ROM
        // configuration
        NdNativeVersioningRepositoryConnection attic =
            new NdNativeVersioningRepositoryConnection(fileConnection("attic"));
        // attic wraps a plain file connection so that it can hold versions natively; this config
        // ties it to the version manager.
        NdRepositoryVersionManagerConfig versioning = new NdRepositoryVersionManagerConfig();
        versioning.setVersioningRepositoryConnection(attic);
        // The version manager is chosen by class name; the native manager here keeps history in
        // the attic connection set just above.
        versioning.setRepositoryVersionManagerFactory(
            new NdRepositoryVersionManagerFactory(NdNativeRepositoryVersionManager.class.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("attic");
        config.setRepositoryClassName("com.quarilix.repository.file.NdFileRepository");
        config.setRepositoryVersionManagerConfig(versioning);
        // The admin comes from attic's factory and does both steps: it creates the versioning
        // repository, then the rules workspace bound to it.
        NdRepositoryVersionSystemAdmin admin = attic.getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        admin.createVersioningRepository(config);
        connection = fileConnection("rules");
        // Creating the workspace makes the rules folder, which the configuration file is written
        // into next.
        admin.createRepositoryWorkspace(connection, attic);
        Files.write(new File(folder.getRoot(), "rules/com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        session = NdRmaSessionFactory.createSession();
        // Connecting needs the configuration file just written; the last test shows a folder
        // without one failing to connect.
        session.setRepository(NdRmaRepositoryFactory.connectToRepository(connection));
    }

    private NdFileRepositoryConnection fileConnection(String name)
    {
        // Each repository gets its own subfolder of the temporary root, named after it, with the
        // connection name and repository name kept equal.
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setName(name);
        connection.setRepositoryName(name);
        connection.setRepositoryFolder(new File(folder.getRoot(), name).getPath());
        connection.setUser("alice");
        return connection;
    }

    @Test
    public void creatingAProjectMakesItsFolderAndStopsAtTheLicenceCheck() throws Exception
    {
        NdRmaRepository repository = session.getRepository();
        assertEquals(NdRmaRepository.REPOSITORY_TYPE_FILE, repository.getRepositoryType());
        // A freshly created workspace holds no projects yet.
        assertEquals(0, repository.getAllProjectLocations().length);

        // Any Throwable is caught because the refusal may arrive wrapped in other exceptions; the
        // loop below unwraps it.
        Throwable refusal = assertThrows(Throwable.class,
            () -> repository.createProject(NdLocationFactory.createLocation("/"), "Claims", true, false));
        // The loop walks the cause chain until it finds a TypeIdException or reaches the end; the
        // self-cause test stops on an exception that names itself as its cause.
        while (!(refusal instanceof TypeIdException) && refusal.getCause() != null && refusal.getCause() != refusal)
            refusal = refusal.getCause();
        assertTrue(String.valueOf(refusal), refusal instanceof TypeIdException);
        // The failed create leaves the session with no current project.
        assertSame(null, session.getProject());
        // the project folder is named after the project, has the attributes file header and the
        // check-in comment of a new folder
        assertTrue(new File(folder.getRoot(), "rules/Claims").isDirectory());
        // The attributes file sits beside the folder and is named after the project with the
        // .innovator_attbs suffix.
        assertEquals("#Attributes of Claims",
            Files.readAllLines(new File(folder.getRoot(), "rules/Claims.innovator_attbs").toPath()).get(0));
        NdWorkspace workspace = NdRepositoryFactory.newWorkspace(connection);
        workspace.openConnection(0);
        // The new folder's first history entry carries the comment checked here. Reading it needs
        // an open workspace, which is closed afterwards.
        assertEquals("Created folder",
            ((NdWorkspaceEntry) workspace.lookupRepositoryEntry("Claims")).getHistory()[0].getComment());
        workspace.closeConnection();
    }

    @Test
    public void openingAProjectWhereThereIsNoneIsReported()
    {
        // Opening a location with no project raises NdRMAException, and its message names the
        // location.
        NdRMAException error = assertThrows(NdRMAException.class,
            () -> session.getRepository().openProject(NdLocationFactory.createLocation("/Missing")));
        assertTrue(error.getMessage(), error.getMessage().contains("Missing"));
    }

    @Test
    public void aFailedConnectWithoutCredentialsProviderIsReported() throws Exception
    {
        // a workspace with no ROM configuration fails to connect; no credentials provider is set
        NdRmaRepositoryConnection rmaConnection = new NdRmaRepositoryConnection();
        // The app context root is the temporary folder, while the repository connection points at
        // a subfolder with no ROM configuration.
        rmaConnection.setAppContextRootDir(folder.getRoot().getPath());
        rmaConnection.setRepositoryConnection(fileConnection("empty"));
        // The folder is created so that it exists but holds no configuration file.
        assertTrue(new File(folder.getRoot(), "empty").mkdir());
        assertThrows(NdRMAException.class, () -> rmaConnection.connectToRepository());
    }
}
