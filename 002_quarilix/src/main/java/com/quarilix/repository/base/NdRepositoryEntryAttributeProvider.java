package com.quarilix.repository.base;

/**
 * An interface for obtaining the NdRepositoryEntryAttribute objects 
 * for a repository entry.
 */
public interface NdRepositoryEntryAttributeProvider
{
	/**
	 * Returns the NdRepositoryEntryAttribute objects for a repository entry.
	 *
	 * @param entryName the name of the entry.
	 * @return an array containing the NdRepositoryEntryAttribute objects
	 * 	for the entry.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes( 
		String[] entryName ) throws NdRepositoryException;
}
