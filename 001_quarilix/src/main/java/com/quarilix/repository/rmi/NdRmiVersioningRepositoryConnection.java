/*
 * Describes an RMI versioning repository connection. It holds a free-text system description and a
 * flag for persisting credentials, and it supplies factories for the admin and version-manager
 * classes used with it. Both factories are static, so every connection instance returns the same
 * two objects.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;

import java.util.Hashtable;

/**
 *
 * A connection to the RMI repository.
 *
 */
public class NdRmiVersioningRepositoryConnection extends NdAbstractRepositoryConnection implements NdVersioningRepositoryConnection {
    /**
     * Credentials are persisted unless setPersistCredentials(false) is called.
     */
    private boolean persistCredentials = true;
    /**
     * The classes are named by string; the names must match NdRmiRepositoryVersionSystemAdmin and
     * NdRmiVersioningSystemVersionManager in this package.
     */
    private static NdRepositoryVersionSystemAdminFactory repositoryVersionSystemAdminFactory = new NdRepositoryVersionSystemAdminFactory("com.quarilix.repository.rmi.NdRmiRepositoryVersionSystemAdmin");
    private static NdVersioningSystemVersionManagerFactory versioningSystemVersionManagerFactory = new NdVersioningSystemVersionManagerFactory("com.quarilix.repository.rmi.NdRmiVersioningSystemVersionManager");
    private String systemDescription;

    public String getSystemDescription() {
        return systemDescription;
    }

    public void setSystemDescription(String systemDescription) {
        this.systemDescription = systemDescription;
    }

    /**
     * No connection arguments: always null, not an empty table.
     */
    public Hashtable getConnectionArgs() {
        return null;
    }

    public NdRepositoryVersionSystemAdminFactory getRepositoryVersionSystemAdminFactory() {
        return repositoryVersionSystemAdminFactory;
    }

    public NdVersioningSystemVersionManagerFactory getVersioningSystemVersionManagerFactory() {
        return versioningSystemVersionManagerFactory;
    }

    public void setPersistCredentials(boolean persistCredentials) {
        this.persistCredentials = persistCredentials;
    }

    public boolean isPersistCredentials() {
        return persistCredentials;
    }
}
