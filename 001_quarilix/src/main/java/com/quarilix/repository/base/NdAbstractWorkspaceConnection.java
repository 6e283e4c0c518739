/*
 * Base for workspace connections: it adds environment-variable interpolation of paths,
 * identity-based workspace comparison and a fixed user-and-password credentials factory.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

import java.io.IOException;

public abstract class NdAbstractWorkspaceConnection extends NdAbstractRepositoryConnection implements NdWorkspaceConnection {
    /**
     * The checked IOException from interpolation is rethrown wrapped in an unchecked exception, so
     * callers need no throws clause.
     */
    protected String getInterpolatedPath(String path) {
        try {
            return NdSystemProperties.replaceAllEnv(path);
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }
    
    /**
     * Compares by reference, not with equals(), which the parent class bases on user, password and
     * repository name.
     */
    public boolean isSameWorkspace(NdWorkspaceConnection workspaceConnection) {
        return (this == workspaceConnection);
    }

    /**
     * Builds a new factory on each call and ignores any factory stored through
     * setCredentialsFactory.
     */
    public NdBaseCredentialsFactory getCredentialsFactory() {
        return new NdCredentialsFactory("com.quarilix.repository.base.NdUserPasswordCredentials");
    }
}
