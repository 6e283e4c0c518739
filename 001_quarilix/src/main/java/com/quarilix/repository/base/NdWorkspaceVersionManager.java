/*
 * Contract for version control of workspace entries. It covers check-in and check-out, delete and
 * its cancellation, labels, diffs, lookup by version, lock and status queries, and updates. It
 * also manages the server connection and its persistence, and registers listeners for version
 * manager events. Most operations take an array of entries and throw NdRepositoryException on
 * failure.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public interface NdWorkspaceVersionManager {

    /**
     * Feature codes passed to isFeatureSupported.
     */
    public static final int SUPPORT_PRIVATE_WORKSPACE = 1;
    public static final int SUPPORT_OFFLINE_MODE = 2;
    public static final int SUPPORT_DIRECTORY_DELETING = 3;

    void cancelCheckOut(NdRepositoryEntry[] entries) throws NdRepositoryException;

    void checkIn(NdRepositoryEntry[] entries, String message) throws NdRepositoryException;

    void checkOut(NdRepositoryEntry[] entries) throws NdRepositoryException;

    void delete(NdRepositoryEntry[] entries) throws NdRepositoryException;

    void cancelDelete(NdRepositoryEntry[] entries) throws NdRepositoryException;

    void deleteLabel(NdRepositoryEntry[] entries, String label) throws NdRepositoryException;

    String difference(NdRepositoryItem item, String versionA, String versionB) throws NdRepositoryException;

    NdRepositoryItem getItemByVersion(NdRepositoryItem item, String version) throws NdRepositoryException;

    void setRepositoryEntryFactory(NdRepositoryEntryFactory entryFactory);

    /**
     * Batch queries take an array of entries and return an array; histories and labels come back
     * as arrays of arrays.
     */
    NdRepositoryEntryLockInfo[] getEntryLockInfos(NdRepositoryEntry[] entries)
            throws NdRepositoryException;

    NdRepositoryVersionHistory[][] getHistories(NdRepositoryEntry[] entries)
            throws NdRepositoryException;

    NdRepositoryVersionLabel[][] getLabels(NdRepositoryEntry[] entries)
            throws NdRepositoryException;

    NdRepositoryVersionResultSet[] getStatusInfos(NdRepositoryEntry[] entries)
            throws NdRepositoryException;

    boolean isFeatureSupported(int feature);

    boolean isServerConnected() throws NdRepositoryException;

    boolean isVersioned(NdLocation location, boolean directoryVersioned)
            throws NdRepositoryException;

    void setLabel(NdRepositoryEntry[] entries, String label) throws NdRepositoryException;

    /**
     * Updates either a location, optionally recursively, or an explicit array of entries.
     */
    void update(NdLocation location, boolean recursive) throws NdRepositoryException;

    void update(NdRepositoryEntry[] entries) throws NdRepositoryException;

    void openConnection() throws NdRepositoryException;

    void closeConnection() throws NdRepositoryException;

    /**
     * Listeners receive NdWorkspaceVersionManagerEvent callbacks and can be told to start or stop
     * batching events.
     */
    void addWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener);

    void removeWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener);

    NdRepositoryEntryFilter getEntryFilter();

    void enablePersistentConnection(boolean enable) throws NdRepositoryException;

    boolean isPersistentConnectionEnabled();

}
