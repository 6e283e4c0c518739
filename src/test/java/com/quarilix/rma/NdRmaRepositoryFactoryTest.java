package com.quarilix.rma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.file.NdFileRepositoryConnection;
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
 * An RMA session connects to a file repository and opens projects. A project is built with its
 * template manager, whose licence check refuses in this build, so the job runs up to there.
 */
public class NdRmaRepositoryFactoryTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NdRmaSession session;

    @Before
    public void connect() throws Exception
    {
        // an empty repository with the default ROM configuration
        Files.write(new File(folder.getRoot(), "com_quarilix_rom_config.cfg").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RomConfig/>\n".getBytes(StandardCharsets.UTF_8));
        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setName("rules");
        connection.setRepositoryFolder(folder.getRoot().getPath());
        session = NdRmaSessionFactory.createSession();
        session.setRepository(NdRmaRepositoryFactory.connectToRepository(connection));
    }

    @Test
    public void creatingAProjectStopsAtTheLicenceCheck() throws Exception
    {
        NdRmaRepository repository = session.getRepository();
        assertEquals(NdRmaRepository.REPOSITORY_TYPE_FILE, repository.getRepositoryType());
        assertEquals(0, repository.getAllProjectLocations().length);

        Throwable refusal = assertThrows(Throwable.class,
            () -> repository.createProject(NdLocationFactory.createLocation("/"), "Claims", false, false));
        while (!(refusal instanceof TypeIdException) && refusal.getCause() != null && refusal.getCause() != refusal)
            refusal = refusal.getCause();
        assertTrue(String.valueOf(refusal), refusal instanceof TypeIdException);
        assertSame(null, session.getProject());
    }

    @Test
    public void openingAProjectWhereThereIsNoneIsReported()
    {
        NdRMAException error = assertThrows(NdRMAException.class,
            () -> session.getRepository().openProject(NdLocationFactory.createLocation("/Missing")));
        assertTrue(error.getMessage(), error.getMessage().contains("Missing"));
    }
}
