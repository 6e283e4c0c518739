/*
 * Starts NdRmiRepositoryServer as a separate JVM configured only by command-line arguments and
 * drives its text menu through standard input. JavaProcess.await waits for the given number of
 * occurrences of a prompt. The tests cover a full start, list and quit; input ending while the
 * menu waits; and a start without settings, which must exit before binding anything.
 */
package com.quarilix.repository.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarilix.repository.JavaProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The RMI repository server configured by its arguments: start, list, stop; and a start without
 * accessor settings.
 */
public class NdRmiRepositoryServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startsListsAndStops() throws Exception {
        int port = JavaProcess.freePort();
        JavaProcess server = new JavaProcess(folder.getRoot(), NdRmiRepositoryServer.class,
            "-port", String.valueOf(port), "-timeout", "30", "-password", "admin");
        try {
            // The first prompt appears after startup, and "Ready." must already be printed by
            // then.
            server.await("Your input: ", 1);
            assertTrue(server.output(), server.output().contains("Ready."));
            server.type("1");
            // Menu choice 1 prints the repository and lock listing, then shows the prompt a second
            // time.
            server.await("Your input: ", 2);
            assertTrue(server.output(), server.output().contains("------Repository List And Locking Infomation-----"));
            server.type("3");
            // Choice 3 ends the server, which exits with status 0.
            assertEquals(0, server.waitFor());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void endOfInputEndsTheMenu() throws Exception {
        JavaProcess server = new JavaProcess(folder.getRoot(), NdRmiRepositoryServer.class,
            "-port", String.valueOf(JavaProcess.freePort()), "-timeout", "30", "-password", "admin");
        try {
            server.await("Your input: ", 1);
            server.type("1");
            server.await("Your input: ", 2);
            // Closing standard input makes the menu read end of input while it waits at the second
            // prompt.
            server.closeInput();
            Thread.sleep(1000);
            // After a second the prompt count must still be 2, so end of input ends the menu
            // instead of showing it again and again.
            assertEquals("menus shown", 2, server.occurrences("Your input: "));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void withoutAccessorSettingsNoServerIsBound() throws Exception {
        JavaProcess server = new JavaProcess(folder.getRoot(), NdRmiRepositoryServer.class,
            "-port", String.valueOf(JavaProcess.freePort()));
        try {
            // Only a port is given, with no timeout or password, so the server must exit with
            // status 255 and report NoServerConfigArgsFound. It must never print "Ready." or show
            // the menu.
            assertEquals(server.output(), 255, server.waitFor());
            assertTrue(server.output(), server.output().contains("NoServerConfigArgsFound"));
            assertTrue(server.output(), !server.output().contains("Ready."));
            assertTrue(server.output(), !server.output().contains("Your input: "));
        } finally {
            server.destroy();
        }
    }
}
