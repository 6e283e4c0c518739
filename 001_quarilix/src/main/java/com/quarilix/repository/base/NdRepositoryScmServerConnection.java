package com.quarilix.repository.base;

/**
 * Configuration information for repository entries that store version items.
 */
public interface NdRepositoryScmServerConnection {

    /**
     * Get the version manager class.
     *
     * @return The name of the version manager class.
     */
    String getVersionManagerClass();
}
