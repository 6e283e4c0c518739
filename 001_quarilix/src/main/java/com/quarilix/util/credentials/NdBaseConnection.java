/*
 * Declares what a connection exposes for authentication: its names, its arguments, its user and
 * password, and the credentials object together with the factory for its kind.
 */
package com.quarilix.util.credentials;

import java.util.Hashtable;

/**
 * A connection to a system that needs credentials: its names, its arguments and its user,
 * password and credentials (user and password are another view of the credentials).
 */
public interface NdBaseConnection
{
    /**
     * NdBaseCredentialsProviderUtil keys the credentials it keeps by this name; with a null name,
     * credentials are never kept.
     */
    String getName();

    void setName(String name);

    String getRepositoryName();

    Hashtable getConnectionArgs();

    String getUser();

    void setUser(String user);

    String getPassword();

    void setPassword(String password);

    NdBaseCredentials getCredentials();

    void setCredentials(NdBaseCredentials credentials);

    /**
     * Returns the factory that makes the kind of credentials this connection needs, or null.
     */
    NdBaseCredentialsFactory getCredentialsFactory();

    void setCredentialsFactory(NdBaseCredentialsFactory credentialsFactory);
}
