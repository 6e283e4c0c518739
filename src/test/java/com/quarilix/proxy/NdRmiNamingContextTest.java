/*
 * Starts an RMI registry on a free port through NdRmiRegistry, then binds, looks up and unbinds a
 * remote echo object. It does this through an NdRmiNamingContext built from a JNDI environment
 * that points at that registry. The registry and the exported object are unexported at the end, so
 * no RMI listener outlives the test.
 */
package com.quarilix.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import org.junit.Test;

public class NdRmiNamingContextTest {

    public interface Echo extends Remote {
        String echo(String text) throws RemoteException;
    }

    public static class EchoImpl extends UnicastRemoteObject implements Echo {
        public EchoImpl() throws RemoteException {
        }

        public String echo(String text) {
            return text;
        }
    }

    @Test
    public void serverBindsInItsRegistryAndClientsLookItUp() throws Exception {
        // Opening a server socket on port 0 asks the system for a free port, which is closed again
        // so the registry can take it.
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();
        String factory = "com.sun.jndi.rmi.registry.RegistryContextFactory";
        NdRmiRegistry registry = new NdRmiRegistry("rmi", port, factory, false, true);
        assertTrue(registry.isCreated());
        Hashtable<String, String> environment = new Hashtable<String, String>();
        environment.put("java.naming.provider.url", "rmi://localhost:" + port);
        environment.put("java.naming.factory.initial", factory);
        NdRmiNamingContext context = new NdRmiNamingContext(environment);
        EchoImpl server = new EchoImpl();
        try {
            context.bind("Echo", server);
            try {
                // Binding a name that is already bound fails instead of replacing the entry.
                context.bind("Echo", server);
                fail();
            } catch (NdNamingException expected) {
            }
            assertEquals("hi", ((Echo) context.lookup("Echo")).echo("hi"));
            context.unbind("Echo");
            try {
                context.lookup("Echo");
                fail();
            } catch (NdNamingException expected) {
            }
            // A second registry on the port that is already taken reports that it was not created.
            assertTrue(!new NdRmiRegistry("rmi", port, factory, false, true).isCreated());
        } finally {
            // Unexporting with force set to true stops the object even if calls are in progress.
            UnicastRemoteObject.unexportObject(server, true);
            UnicastRemoteObject.unexportObject(registry.getRegistry(), true);
        }
    }
}
