package com.quarilix.repository.base;

import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.util.credentials.NdBaseCredentialsProviderUtil;
import com.quarilix.util.credentials.NdCredentialsException;

public class NdCredentialsProviderUtil {
    /**
     * Converts credential failures into repository exceptions for callers in this package.
     */
    public static void performCredentialsCompletion(NdRepositoryConnection connectionSrc, NdCredentialsProvider credentialsProvider) throws NdRepositoryException {
        try {
            NdBaseCredentialsProviderUtil.performCredentialsCompletion(connectionSrc, credentialsProvider);
        } catch (NdCredentialsException e) {
            throw new NdRepositoryException(e);
        }
    }

    /**
     * Default credentials factory to use in case system cannot provide any
     * more intelligent factories.
     * Create a default credentials factory depending on the contents of a connection.
     * If the connection includes a password the default credentials factory
     * will be able to create a credentials including password. If only
     * a user is available, the default credentials factory will be able
     * to create credentials including a user name.
     * 
     * In case other credentials need to be used or more sophisticated 
     * authentication is required, the user can pass their own credentials
     * 
     * @param connection Connection from which the credentials will be used.
     * @return Default credentials factory that can be used to create credentials.
     */
    public static NdCredentialsFactory getDefaultCredentialsFactory(NdRepositoryConnection connection) {
        NdCredentialsFactory defaultFactory = null;
        
        // A password takes precedence over a user. Any non-null value counts, even "", and with
        // neither set the result is null.
        if (connection.getPassword() != null) {
            defaultFactory = new NdCredentialsFactory("com.quarilix.repository.base.NdUserPasswordCredentials");
        } else if (connection.getUser() != null) {
            defaultFactory = new NdCredentialsFactory("com.quarilix.repository.base.NdUserCredentials");
        }
        return defaultFactory;
    }
}
