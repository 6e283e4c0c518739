package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;

/**
 * Administrative tasks associated with a versioning repository.  If setting up versuioning,
 * this interface should be implemented separately from {@link NdRepositoryServer} if
 * the repository server is separated from the version manager on the server side.
 */
public interface NdRepositoryVersionSystemAdmin {

    /**
     * Initialize a new version repository based on the given configuration.
     *
     * @param config The configuration containing all info about the new versioning repository.
     * @throws NdRepositoryException
     */
    void createVersioningRepository(NdRepositoryConfig config)
            throws NdRepositoryException;

    /**
     * Remove an existing version repository based on the given configuration.
     *
     * @param config The configuration containing all info about the versioning repository.
     * @throws NdRepositoryException
     */
    void removeVersioningRepository(NdVersioningRepositoryConnection config)
            throws NdRepositoryException;

    /**
     * Create a repository workspace.
     *
     * @param config  The workspace configuration.
     * @param shardedConfig The repository configuration.
     * @throws NdRepositoryException
     */
    void createRepositoryWorkspace(NdWorkspaceConnection config, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;

    /**
     * Remove an existing repository workspace.
     *
     * @param config  The workspace configuration.
     * @param shardedConfig The repository configuration.
     * @throws NdRepositoryException
     */
    void removeRepositoryWorkspace(NdWorkspaceConnection config, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;

    /**
     * List all checked out entries.
     *
     * @param workingLocation The entries located under this location will be searched.
     * @param recursive If <code>true</code>, search recursively under workingLocation; otherwise only search the directory.
     * @param shardedConfig The repository configuration.
     * @return An array of all checked out entries.
     * @throws NdRepositoryException
     */
    NdRepositoryEntryLockInfo[] listCheckedOutEntries(NdLocation workingLocation, boolean recursive, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;

    /**
     * Release checked out working entries at a given location.  The entries located under this location will be searched.
     * @param workingLocation The entries located under this location will be search and possibly released.
     * @param recursive If <code>true</code>, search recursively under workingLocation to find which entries to release; otherwise only search the directory.
     * @param userId The user ID permitted to release the locks.
     * @param shardedConfig The repository configuration.
     * @throws NdRepositoryException
     * @see #releaseCheckedOutEntries(NdLocation[] locations, String userId, NdVersioningRepositoryConnection shardedConfig)
     */
    void releaseCheckedOutEntries(NdLocation workingLocation, boolean recursive, String userId, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;

    /**
     * Release checked out working entries at a given location.
     *
     * @param locations The locations of the working entries to release.
     * @param userId    The user ID authorized to release the entries.
     * @param shardedConfig The repository configuration.
     * @throws NdRepositoryException
     * @see #releaseCheckedOutEntries(NdLocation workingLocation, boolean recursive, String userId, NdVersioningRepositoryConnection shardedConfig)
     */
    void releaseCheckedOutEntries(NdLocation locations[], String userId, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;

    /**
     * Commit workspace configuration changes in the given working configuration to the versioning system.
     *
     * @param config The working configuration to be committed to the versioning system.
     * @param shardedConfig The repository configuration.
     * @throws NdRepositoryException
     */
    void commitWorkspaceConfiguration(NdWorkspaceConnection config, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;

    /**
     * Update the given working configuration from the versioning system.
     *
     * @param config The configuration to be updated from the versioning system.
     * @param shardedConfig The repository configuration.
     * @throws NdRepositoryException
     */
    void updateWorkspaceConfiguration(NdWorkspaceConnection config, NdVersioningRepositoryConnection shardedConfig)
            throws NdRepositoryException;
}
