/*
 * A directory is itself an entry that holds further entries, so directories nest. Directories and
 * items are first built by a create method and then added by a separate call that takes
 * attributes, and for items the content as well. Removal, attribute reading and writing, and
 * lookup by name object or string complete the operations.
 */
package com.quarilix.repository.base;

public interface NdRepositoryDirectory extends NdRepositoryEntry {
    public abstract NdRepositoryEntry[] getRepositoryEntries()
            throws NdRepositoryException;

    /**
     * The create methods return a new object; the add methods below are the separate step that
     * supplies attributes, or content for items.
     */
    public abstract NdRepositoryDirectory createRepositoryDirectory(
            NdRepositoryEntryName ndrepositoryentryname)
            throws NdRepositoryException;

    public abstract NdRepositoryDirectory createRepositoryDirectory(
            String s) throws NdRepositoryException;

    public abstract void addRepositoryDirectory(
            NdRepositoryDirectory ndrepositorydirectory,
            NdRepositoryEntryAttribute andrepositoryentryattribute[])
            throws NdRepositoryException;

    public abstract void removeRepositoryDirectory(
            NdRepositoryDirectory ndrepositorydirectory)
            throws NdRepositoryException;

    public abstract NdRepositoryItem createRepositoryItem(
            String s) throws NdRepositoryException;

    public abstract void addRepositoryItem(NdRepositoryItem repositoryItem,
                                           NdRepositoryItemContent repositoryItemContent,
                                           NdRepositoryEntryAttribute[] repositoryEntryAttributes)
            throws NdRepositoryException;

    public abstract void removeRepositoryItem(NdRepositoryItem repositoryItem)
            throws NdRepositoryException;

    /**
     * The string array names the attribute ids wanted for the given entry.
     */
    public abstract NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(
            NdRepositoryEntry repositoryentry, String[] strings)
            throws NdRepositoryException;

    public abstract void setRepositoryEntryAttributes(
            NdRepositoryEntry repositoryentry,
            NdRepositoryEntryAttribute[] repositoryEntryAttributes)
            throws NdRepositoryException;

    /**
     * Two lookups, one by NdRepositoryEntryName and one by plain string.
     */
    public abstract NdRepositoryEntry lookupRepositoryEntry(
            NdRepositoryEntryName ndrepositoryentryname)
            throws NdRepositoryException;

    public abstract NdRepositoryEntry lookupRepositoryEntry(
            String s) throws NdRepositoryException;
}
