package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/**
 * The interface defines common functionality of a workspace item loading strategy
 */
public interface NdWorkspaceItemLoadingStrategy {

    /**
     * The method returns the version string that should be loaded into the workspace
     * for the given location.
     *
     * @param context the loading context
     * @param location the location of the entry to load
     * @return the version to load
     * @throws NdRepositoryException if an error occurs while determining the version
     */
    String getVersionToLoad(NdWorkspaceItemLoadingContext context, NdLocation location)
            throws NdRepositoryException;

}
