/*
 * Declares the internal operations on a workspace directory on top of the internal entry view and
 * the public directory view. They fall into three groups: caching entries and their attributes,
 * removing or moving items and subdirectories, and keeping a separate deleted folder that holds
 * copies of deleted items and directories and can be emptied by name. Every operation that touches
 * the repository may throw NdRepositoryException.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;

/**
 * An interface through which repository internals may access workspace directories
 * in an encapsulated way.
 */
 
public interface NdInternalWorkspaceDirectory extends NdInternalWorkspaceEntry, NdWorkspaceDirectory
{
    /**
     * Resets the cached entry attributes for the given name
     */
    public void resetCachedEntryAttributes(String name);
    /**
     * Takes the internal item type, so only items that expose the internal view can be removed
     * this way.
     */
    public void removeItem(NdInternalWorkspaceItem item) throws NdRepositoryException;
    /**
     * Returns an attribute array separate from the one passed in; this interface does not define
     * how the two relate.
     */
    public NdRepositoryEntryAttribute[] setAttributes(NdInternalWorkspaceEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException;
    public void ensureEntryIsCached(NdInternalWorkspaceEntry entry) throws NdRepositoryException;
    public void removeDirectory(NdInternalWorkspaceDirectory directory) throws NdRepositoryException;
    public void resetVersionInfoForUpdate(boolean maintainLabels) throws NdRepositoryException;
    /**
     * Returns entries held in this directory's cache, unlike the public listing methods of
     * NdWorkspaceDirectory.
     */
    public NdInternalWorkspaceEntry[] getCachedEntries();
    public void removeEmptyLocallyDeletedFolders() throws NdRepositoryException;
    /**
     * The deleted-folder group copies items as objects but removes them by name, so callers must
     * keep the names of what they copied.
     */
    public void copyItemsToDeletedFolder(NdWorkspaceItem[] items) throws NdRepositoryException;
    public void removeDeletedItems(String[] itemNames) throws NdRepositoryException;
    public void removeItemsFromDeletedFolder(String[] itemNames) throws NdRepositoryException;
    public void removeDirectoriesFromDeletedFolder(String[] dirNames) throws NdRepositoryException;
    public void moveDirectory(NdWorkspaceDirectory directory) throws NdRepositoryException;
    public void copyDirectoryToDeletedFolder(NdWorkspaceDirectory dir) throws NdRepositoryException;
    /**
     * The string argument is passed on as given, whether it holds a location or a name.
     */
    public void removeDeletedDirectoryItems(String locOrName) throws NdRepositoryException;
    public void removeDeletedDirectory(String locOrName) throws NdRepositoryException;
    public void moveEntryFromDeletedFolder(NdInternalWorkspaceEntry entry) throws NdRepositoryException;
    /**
     * The boolean flag is passed through to the implementation, which chooses the
     * resynchronisation mode from it.
     */
    public void resynchWorkspaceEntries(NdWorkspaceEntry[] entries, boolean update) throws NdRepositoryException;

    /**
     * Indicates to this directory that we are about to delete the given entry.
     */
    public void aboutToDelete(NdInternalWorkspaceEntry entry) throws NdRepositoryException;
    /**
     * Clears the cache that ensureEntryIsCached fills; it cannot fail, unlike most methods here.
     */
    public void uncacheAllEntries();
}
