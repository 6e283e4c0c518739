package com.quarilix.repository.base;

/** Repository directory.
*/
public interface NdRepositoryDirectory extends NdRepositoryEntry
{
    /** Returns the repository entries in this directory.
        @return array of repository entries in this directory.
        @ex Throws a repository exception if the repository entries cannot be retrieved.
    */
    public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException;

    /** Creates and returns a new repository directory
        @return new RepositoryDirectory.
        @ex Throws a repository exception if the repository directory cannot be created.
    */
    public NdRepositoryDirectory createRepositoryDirectory( String location ) throws NdRepositoryException;

    /** Adds a repository directory to this directory.  The repository directory
        referenced must not be contained elsewhere.
        @param repositoryDirectory repository directory to be added to repository.
        @param repositoryEntryAttributes repository entry's attributes.
        @ex Throws a repository exception if the repository directory attributes are not supported.
          Additional exceptions thrown for specific cases.
        @see NdRepositoryEntryAlreadyExistsException
    */
    public void addRepositoryDirectory( NdRepositoryDirectory repositoryDirectory,
            NdRepositoryEntryAttribute[] repositoryEntryAttributes )
        throws NdRepositoryException;

    /** Removes the specified repository directory from this directory.
        @ex Throws a repository exception if the repository directory cannot be removed.
    */
    public void removeRepositoryDirectory( NdRepositoryDirectory repositoryDirectory )
        throws NdRepositoryException;

    /** Creates and returns a repository item.
        @return newly created repository item.
        @ex Throws a repository exception if the repository item cannot be created.
    */
    public NdRepositoryItem createRepositoryItem( String location )
        throws NdRepositoryException;

    /** Adds a repository item to this directory.  The repository item referenced
        must not be contained elsewhere.  The repository item's attributes are
        set from the specified repository item content if possible.
        @param repositoryItem repository item to be added to this repository directory.
        @param repositoryItemContent repository item's attributes are set from
        this repository item content if possible.
        @ex Throws a repository exception if something is wrong with the
          repository item.  Additional exceptions thrown for specific cases.
        @see NdRepositoryEntryAlreadyExistsException
    */
    public void addRepositoryItem( NdRepositoryItem repositoryItem,
        NdRepositoryItemContent repositoryItemContent,
        NdRepositoryEntryAttribute[] repositoryEntryAttributes )
        throws NdRepositoryException;

    /** Removes the specified repository item from this repository.
        @ex Throws a repository exception if the repository item cannot be
          deleted.
    */
    public void removeRepositoryItem( NdRepositoryItem item )
        throws NdRepositoryException;

    /** Returns the specified repository entry's attributes.
        @param repositoryEntry repository entry whose attributes are being requested.
        @return repository entry's attributes.
        @ex Throws a repository exception if the repository attribute cannot be
          found, or retrieved.
    */
    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes( NdRepositoryEntry repositoryEntry )
        throws NdRepositoryException;

    /** Sets the specified repository entry with the provided entry attributes.
        @ex Throws a repository exception if the repository entry attributes
          cannot be set for some reason, or if one or more repository entry attributes are not supported.
    */
    public void setRepositoryEntryAttributes( NdRepositoryEntry repositoryEntry,
        NdRepositoryEntryAttribute[] repositoryEntryAttributes )
        throws NdRepositoryException;

    /** Looks up a named repository entry.
        @return repository entry with specified name.
        @ex Throws a repository exception if the repository entry cannot be
          found, or retrieved.
    */
    public NdRepositoryEntry lookupRepositoryEntry( String name )
        throws NdRepositoryException;

    /**
     * Takes the entry, its new name and an attribute array in the same form the add methods take.
     * Any failure is reported as an NdRepositoryException.
     */
    public void rename( NdRepositoryEntry repositoryEntry, String newName,
        NdRepositoryEntryAttribute[] attrs )
        throws NdRepositoryException;
}
