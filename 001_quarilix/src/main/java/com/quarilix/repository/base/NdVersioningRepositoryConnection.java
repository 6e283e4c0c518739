package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;

/**
 * Connection info pertaining to a repository that uses a versioning manager.
 */
public interface NdVersioningRepositoryConnection extends NdRepositoryConnection {
    /**
     * Get the {@link NdRepositoryVersionSystemAdminFactory} associated with  this repository
     *
     * @return The {@link NdRepositoryVersionSystemAdminFactory} associated with this repository.
     */
    NdRepositoryVersionSystemAdminFactory getRepositoryVersionSystemAdminFactory();

    /**
     * Get the {@link NdVersioningSystemVersionManagerFactory} associated with this repository.
     *
     * @return The {@link NdVersioningSystemVersionManagerFactory} associated with this repository.
     */
    NdVersioningSystemVersionManagerFactory getVersioningSystemVersionManagerFactory();

    /**
     * Set whether or not information about the repository should be
     * stored on the client after disconnecting.
     *
     * @param persistCredentials <code>true</code> if credentials should
     * be stored on the client after disconnecting; <code>false</code> if
     * not.
     */
    void setPersistCredentials(boolean persistCredentials);

    /**
     * Indicate whether or not information about the repository should be
     * stored on the client after disconnecting.
     *
     * @return <code>true</code> if credentials should
     * be stored on the client after disconnecting; <code>false</code> if
     * not.
     */
    boolean isPersistCredentials();
}
