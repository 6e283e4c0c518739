/*
 * Before each test, starts NdRepositoryServer in a child JVM on a free port, with a generated
 * config serving one file repository under the key "rules", and waits for its first menu prompt.
 * The tests type menu choices into the server and, where needed, into a poster process on the same
 * port, then match prompts and output text. The server process is destroyed after every test,
 * whatever the outcome.
 */
package com.quarilix.repository.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the repository server from its main on a server configuration serving a file repository,
 * and drives its console menu and the poster's.
 */
public class NdRepositoryServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private JavaProcess server;
    private int port;

    @Before
    public void startServer() throws Exception {
        File repository = folder.newFolder("repository");
        new File(repository, ".innovator_repository_attbs").createNewFile();
        // The free port is picked just before the config is written, and the same number goes into
        // the server config and the poster's -port argument.
        port = JavaProcess.freePort();
        File config = new File(folder.getRoot(), "server.xml");
        Files.write(config.toPath(), ("<RepositoryServerConfig ServerName=\"NdRepositoryServer\""
            + " ServerPosterName=\"NdRepositoryServerPoster\" ServerHost=\"localhost\" ServerPort=\"" + port + "\""
            + " ServerTimeout=\"30\" Password=\"admin\">"
            + "<RepositoryConnection RepositoryKey=\"rules\">"
            + "<FileRepositoryConnection Name=\"rules\" RepositoryName=\"rules\" RepositoryFolder=\"repository\"/>"
            + "</RepositoryConnection></RepositoryServerConfig>").getBytes());
        server = new JavaProcess(folder.getRoot(), NdRepositoryServer.class, "-serverConfiguration", "server.xml");
        // The prompt count tells how many times the text must have appeared: 1 here waits for the
        // first menu, and 2 later waits for the menu to return after a choice.
        server.await("Your input: ", 1);
    }

    @After
    public void stopServer() {
        server.destroy();
    }

    @Test
    public void serverAndPosterListTheRepositoryAndStop() throws Exception {
        assertTrue(server.output(), server.output().contains("Starting the RMI service on port " + port));

        JavaProcess poster = new JavaProcess(folder.getRoot(), NdRepositoryServerPoster.class, "-port", String.valueOf(port));
        poster.await("Your input: ", 1);
        poster.type("1");
        poster.await("Your input: ", 2);
        assertTrue(poster.output(), poster.output().contains("Repository Key\t\t: rules"));
        poster.type("3");
        // Choice 3 ends the poster with exit code 1; closing its input in another test ends it
        // with 0.
        assertEquals(1, poster.waitFor());

        server.type("1");
        server.await("Your input: ", 2);
        assertTrue(server.output(), server.output().contains("Repository Name\t\t: rules"));
        // Choice 3 asks for the repository key and then the server password, here the one in the
        // config, and reports the release; choice 5 then ends the server with exit code 0.
        server.type("3");
        server.await("Please enter the repository key:", 1);
        server.type("rules");
        server.await("Please enter server password:", 1);
        server.type("admin");
        server.await("have been released", 1);
        server.type("5");
        assertEquals(0, server.waitFor());
        assertTrue(server.output(), server.output().contains("Unregistering the server and poster objects."));
    }

    @Test
    public void endOfInputEndsBothMenusAndTheServiceStaysUp() throws Exception {
        server.type("1");
        server.await("Your input: ", 2);
        // Once input is closed the prompt count stays at 2 a second later, so the menu does not
        // repeat on end of input. A poster started afterwards can still list the repository, which
        // shows the server's service is still running.
        server.closeInput();
        Thread.sleep(1000);
        assertEquals("menus shown", 2, server.occurrences("Your input: "));

        JavaProcess poster = new JavaProcess(folder.getRoot(), NdRepositoryServerPoster.class, "-port", String.valueOf(port));
        poster.await("Your input: ", 1);
        poster.type("1");
        poster.await("Your input: ", 2);
        assertTrue(poster.output(), poster.output().contains("Repository Key\t\t: rules"));
        poster.closeInput();
        assertEquals(0, poster.waitFor());
    }

    @Test
    public void linesTypedAheadReachEachPrompt() throws Exception {
        // All four lines are sent in one write, and each prompt must still pick up its own line
        // for the release and the exit to happen.
        server.type("3\nrules\nadmin\n5");
        assertEquals(0, server.waitFor());
        assertTrue(server.output(), server.output().contains("have been released"));
    }

    @Test
    public void wrongPasswordReleasesNothingAndUnknownPosterNameFails() throws Exception {
        server.type("3");
        server.await("Please enter the repository key:", 1);
        server.type("rules");
        server.await("Please enter server password:", 1);
        // A wrong password brings the error message instead of a release, and the server still
        // exits with 0 after choice 5.
        server.type("guess");
        server.await("***Wrong repository server password.", 1);

        // An unknown poster name makes the poster print an exception, yet it exits with 0.
        JavaProcess poster = new JavaProcess(folder.getRoot(), NdRepositoryServerPoster.class,
            "-posterName", "NoSuchPoster", "-port", String.valueOf(port));
        assertEquals(0, poster.waitFor());
        assertTrue(poster.output(), poster.output().contains("poster exception:"));
        server.type("5");
        assertEquals(0, server.waitFor());
    }
}
