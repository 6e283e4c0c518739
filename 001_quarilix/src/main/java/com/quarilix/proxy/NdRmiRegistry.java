/*
 * Resolves the RMI registry of one port in the constructor. It checks the protocol, parses the
 * port, and tries to create a registry there when asked. Otherwise it connects to the registry
 * already running, and it records which of the two happened.
 */
package com.quarilix.proxy;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;

/**
 * The RMI registry of a port of this machine, which servers bind their objects in.
 */
public class NdRmiRegistry
{
    private final Registry registry;
    private final boolean created;

    /**
     * Gets the registry on the port, making it in this program when there is none and
     * <code>create</code> is set.
     *
     * @param protocol the naming protocol; only <code>rmi</code> is served
     * @param port the port
     * @param initialContextFactory the JNDI factory clients use to reach the registry
     * @param failIfExists whether a registry already on the port is an error
     * @param create whether to make the registry when there is none
     * @throws RemoteException if there is no registry to use
     */
    public NdRmiRegistry(String protocol, String port, String initialContextFactory, boolean failIfExists, boolean create)
        throws RemoteException
    {
        if (!"rmi".equalsIgnoreCase(protocol))
        {
            throw new RemoteException("Naming protocol not served: " + protocol);
        }
        int portNumber;
        try
        {
            // Spaces around the number are trimmed, so " 2000 " reads as 2000. Any other text
            // becomes a RemoteException naming the port.
            portNumber = Integer.parseInt(port.trim());
        }
        catch (NumberFormatException e)
        {
            throw new RemoteException("Not a port number: " + port);
        }
        Registry made = null;
        if (create)
        {
            try
            {
                made = LocateRegistry.createRegistry(portNumber);
            }
            catch (ExportException e)
            {
                // ExportException means no new registry could be exported on the port, for example
                // because one already runs there. Unless failIfExists is set, it is ignored and
                // the existing registry is looked up below.
                if (failIfExists)
                {
                    throw e;
                }
            }
        }
        created = made != null;
        if (made == null)
        {
            made = LocateRegistry.getRegistry(portNumber);
            // getRegistry only builds a stub and does not contact the port. list makes a remote
            // call, so a missing registry throws RemoteException here and not on first use.
            made.list();
        }
        registry = made;
    }

    public Registry getRegistry()
    {
        return registry;
    }

    /**
     * Tells whether this program made the registry.
     */
    public boolean isCreated()
    {
        return created;
    }
}
