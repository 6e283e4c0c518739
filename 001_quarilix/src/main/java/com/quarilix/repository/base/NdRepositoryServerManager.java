package com.quarilix.repository.base;

/**
 * A utility for managing a repository server.
 */
public interface NdRepositoryServerManager {

    /**
     * Start the repository server.
     *
     * @throws NdRepositoryServerException
     */
    void start()
            throws NdRepositoryServerException;

    /**
     * Shut down the repository server.
     *
     * @throws NdRepositoryServerException
     */
    void shutdown()
            throws NdRepositoryServerException;

    /**
     * Get information about all repositories.
     *
     * @return Array of information about each repository.
     * @throws NdRepositoryServerException
     */
    NdRepositoryInfo[] getRepositoryInfos()
            throws NdRepositoryServerException;

    /**
     * Get information about clients connected to the given repository.
     *
     * @param repositoryKey The repository key.
     * @return Array of information about each client.
     * @throws NdRepositoryServerException
     */
    NdRepositoryClientInfo[] getClientInfos(String repositoryKey)
            throws NdRepositoryServerException;

    /**
     * Get information about all checked out repository entries.
     *
     * @param repositoryKey The repository key.
     * @return Array of information about each checked-out entry.
     * @throws NdRepositoryServerException
     */
    NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryKey)
            throws NdRepositoryServerException;

    /**
     * Get information about checked out entries for a single client.
     *
     * @param repositoryKey The repository key.
     * @param sessionId     The client's session ID.
     * @return Array of information about a single client's checked-out entries.
     * @throws NdRepositoryServerException
     */
    NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryKey, String sessionId)
            throws NdRepositoryServerException;

    /**
     * Get information about all locked repository entries.
     *
     * @param repositoryKey The repository key.
     * @return Array of information about each locked entry.
     * @throws NdRepositoryServerException
     */
    NdRepositoryItemInfo[] getLockedItemInfos(String repositoryKey)
            throws NdRepositoryServerException;

    /**
     * Get information about locked entries for a single client.
     *
     * @param repositoryKey The repository key.
     * @param userId        The client's user ID.
     * @return Array of information about a single client's locked entries.
     * @throws NdRepositoryServerException
     */
    NdRepositoryItemInfo[] getLockedItemInfosByUser(String repositoryKey, String userId)
            throws NdRepositoryServerException;

    /**
     * Get information about locked entries for a client identified by session ID.
     *
     * @param repositoryKey The repository key.
     * @param sessionId     The client's session ID.
     * @return Array of information about a client's locked entries.
     * @throws NdRepositoryServerException
     */
    NdRepositoryItemInfo[] getLockedItemInfosBySession(String repositoryKey, String sessionId)
            throws NdRepositoryServerException;

    /**
     * Release all checked out entries for a given client user ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param userId        The client's user ID.
     * @throws NdRepositoryServerException
     */
    void releaseCheckedOutEntries(String repositoryKey, String userId)
            throws NdRepositoryServerException;

    /**
     * Release all checked out entries for a given client user ID and session ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param userId        The client's user ID.
     * @param sessionId     The client's session ID.
     * @throws NdRepositoryServerException
     */
    void releaseCheckedOutEntries(String repositoryKey, String userId, String sessionId)
            throws NdRepositoryServerException;

    /**
     * Release all entries held by the client specified by a given user ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param adminId       The administrator's user ID.
     * @param userId        The client's user ID.
     * @throws NdRepositoryServerException
     */
    void releaseCheckedOutEntriesByUser(String repositoryKey, String adminId, String userId)
            throws NdRepositoryServerException;

    /**
     * Unlock all entries for a given client user ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param userId        The client's user ID.
     * @throws NdRepositoryServerException
     */
    void unlockEntries(String repositoryKey, String userId)
            throws NdRepositoryServerException;

    /**
     * Unlock all entries for a given client user ID and session ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param userId        The client's user ID.
     * @param sessionId     The client's session ID.
     * @throws NdRepositoryServerException
     */
    void unlockEntries(String repositoryKey, String userId, String sessionId)
            throws NdRepositoryServerException;

    /**
     * Unlock all entries held by the client specified by a given user ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param adminId       The administrator's user ID.
     * @param userId        The client's user ID.
     * @throws NdRepositoryServerException
     */
    void unlockEntriesByUser(String repositoryKey, String adminId, String userId)
            throws NdRepositoryServerException;

    /**
     * Unlock all entries held by the client specified by a given session ID.
     *
     * @param repositoryKey The key identifying the repository.
     * @param sessionId     The client's session ID.
     * @throws NdRepositoryServerException
     */
    void unlockEntriesBySession(String repositoryKey, String sessionId)
            throws NdRepositoryServerException;

    /**
     * Check if a user has access to any repository.
     *
     * @param userId The user's ID
     * @return   <code>true</code> if access is allowed; <code>false</code> if not.
     * @throws NdRepositoryServerException
     */
    boolean checkRepositoryUser(String userId)
            throws NdRepositoryServerException;

    /**
     * Check a session ID for validity.
     *
     * @param sessionId Session ID
     * @return   <code>true</code> if session ID is valid; <code>false</code> if not.
     * @throws NdRepositoryServerException
     */
    boolean checkSession(String sessionId)
            throws NdRepositoryServerException;

    /**
     * Check a repository key for validity.
     *
     * @param repositoryKey Repository key.
     * @return   <code>true</code> if repository key is valid; <code>false</code> if not.
     * @throws NdRepositoryServerException
     */
    boolean checkRepositoryKey(String repositoryKey)
            throws NdRepositoryServerException;
}
