package com.quarilix.repository.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server admin tool: one run starts the server manager (and stays up to serve it), later runs
 * list, shut down, and one passes an option without its arguments.
 */
public class NdRmiRepositoryServerAdminTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startListShutdown() throws Exception {
        File repository = folder.newFolder("repository");
        new File(repository, ".innovator_repository_attbs").createNewFile();
        Files.write(new File(folder.getRoot(), "server.xml").toPath(), ("<RepositoryServerConfig"
            + " ServerName=\"NdRepositoryServer\" ServerPosterName=\"NdRepositoryServerPoster\""
            + " ServerPort=\"" + JavaProcess.freePort() + "\" Password=\"admin\">"
            + "<RepositoryConnection RepositoryKey=\"rules\">"
            + "<FileRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" RepositoryFolder=\"repository\"/>"
            + "</RepositoryConnection></RepositoryServerConfig>").getBytes());

        JavaProcess manager = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
            "-serverConfiguration", "server.xml", "-start");
        try {
            manager.await("Ready.", 1);

            JavaProcess list = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-listRepositories", "-listUsers", "rules");
            assertEquals(0, list.waitFor());
            assertTrue(list.output(), list.output().contains("Repository Key:\t\t\t\trules"));
            assertTrue(list.output(), list.output().contains("------Repository Client List-----"));

            JavaProcess shutdown = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-shutdown", "-password", "admin");
            assertEquals(0, shutdown.waitFor());
            manager.await("Stopped the RMI service on port", 1);

            JavaProcess wrong = new JavaProcess(folder.getRoot(), NdRmiRepositoryServerAdmin.class,
                "-serverConfiguration", "server.xml", "-listCheckedOutEntriesByUser", "rules");
            assertEquals(255, wrong.waitFor());
            assertTrue(wrong.output(), wrong.output().contains("must be followed by a valid repository key and user id"));
        } finally {
            manager.destroy();
        }
    }
}
