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
            server.await("Your input: ", 1);
            assertTrue(server.output(), server.output().contains("Ready."));
            server.type("1");
            server.await("Your input: ", 2);
            assertTrue(server.output(), server.output().contains("------Repository List And Locking Infomation-----"));
            server.type("3");
            assertEquals(0, server.waitFor());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void withoutAccessorSettingsNoServerIsBound() throws Exception {
        JavaProcess server = new JavaProcess(folder.getRoot(), NdRmiRepositoryServer.class,
            "-port", String.valueOf(JavaProcess.freePort()));
        try {
            server.await("Your input: ", 1);
            assertTrue(server.output(), server.output().contains("NoServerConfigArgsFound"));
            assertTrue(server.output(), !server.output().contains("Ready."));
        } finally {
            server.destroy();
        }
    }
}
