/*
 * Completes a connection's credentials in a fixed order. It returns at once if there is no
 * provider or the credentials are already complete. Otherwise it tries the credentials kept under
 * the connection's name, then asks the provider and keeps the answer when it is complete. The kept
 * credentials live in one static map shared by all threads, guarded by synchronizing on the map.
 */
package com.quarilix.util.credentials;

import com.quarilix.util.NdWrappedException;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes the credentials of connections through credentials providers. Credentials a
 * provider supplied are kept by connection name, so that the next connection of that name
 * gets them without asking again (unless the provider is an
 * {@link NdNonCachingCredentialsProvider}).
 */
public class NdBaseCredentialsProviderUtil
{
    private static final Map cachedCredentials = new HashMap();

    /**
     * Gives the connection complete credentials when its own lack a user or a password: the
     * credentials kept for its name, else those the provider supplies. Connections without
     * credentials, with complete ones, or without a provider are left as they are.
     */
    public static void performCredentialsCompletion(NdBaseConnection connection, NdBaseCredentialsProvider provider)
        throws NdCredentialsException
    {
        // isComplete returns true for null and for credentials that are neither the user nor the
        // user-password kind, so such connections are never passed to the provider.
        if (provider == null || isComplete(connection.getCredentials()))
        {
            return;
        }
        // Nothing is read from or stored in the map for a non-caching provider or an unnamed
        // connection.
        boolean caching = !(provider instanceof NdNonCachingCredentialsProvider) && connection.getName() != null;
        if (caching)
        {
            NdBaseCredentials cached;
            synchronized (cachedCredentials)
            {
                cached = (NdBaseCredentials) cachedCredentials.get(connection.getName());
            }
            if (cached != null)
            {
                connection.setCredentials(cached);
                return;
            }
        }
        // The lock is not held while the provider runs, so a slow prompt does not block other
        // lookups; two threads can then both ask the provider for the same name.
        NdBaseCredentials credentials;
        try
        {
            credentials = provider.getCredentials(connection);
        }
        catch (NdWrappedException e)
        {
            throw new NdCredentialsException(e);
        }
        // A null answer leaves the connection as it was. An incomplete answer, such as a user
        // without a password, is set but not kept, so the next connection of that name asks again.
        if (credentials != null)
        {
            connection.setCredentials(credentials);
            if (caching && isComplete(credentials))
            {
                synchronized (cachedCredentials)
                {
                    cachedCredentials.put(connection.getName(), credentials);
                }
            }
        }
    }

    /**
     * Forgets the credentials kept for connections of the given name.
     */
    public static void clearCachedCredentials(String connectionName)
    {
        synchronized (cachedCredentials)
        {
            cachedCredentials.remove(connectionName);
        }
    }

    private static boolean isComplete(NdBaseCredentials credentials)
    {
        if (credentials instanceof NdBaseUserPasswordCredentials)
        {
            return ((NdBaseUserPasswordCredentials) credentials).getUser() != null
                && ((NdBaseUserPasswordCredentials) credentials).getPassword() != null;
        }
        if (credentials instanceof NdBaseUserCredentials)
        {
            return ((NdBaseUserCredentials) credentials).getUser() != null;
        }
        return true;
    }
}
