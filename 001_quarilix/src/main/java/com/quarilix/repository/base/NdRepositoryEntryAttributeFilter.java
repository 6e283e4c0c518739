package com.quarilix.repository.base;

/**
 * Given an entry, an implementation returns an array of its attributes after filtering. Failures
 * come back as NdRepositoryException.
 */
public interface NdRepositoryEntryAttributeFilter
{
    /** Returns the filtered attributes of the specified repository entry.
        @param repositoryEntry repository entry whose attributes are to be filtered.
        @return array of filtered repository entry attributes.
        @ex Throws a repository exception if the entry attributes cannot be filtered.
    */
    public NdRepositoryEntryAttribute[] getFilteredAttributes( NdRepositoryEntry repositoryEntry )
        throws NdRepositoryException;
}
