package com.quarilix.util.credentials;

import com.quarilix.util.NdWrappedException;

/**
 * Supplies the credentials a connection lacks, for example by asking the user.
 */
public interface NdBaseCredentialsProvider
{
    /**
     * Returns complete credentials for the connection (its own when nothing is missing).
     */
    NdBaseCredentials getCredentials(NdBaseConnection connection) throws NdWrappedException;
}
