/*
 * Reference-side counterpart of the directory data: the constructor sets the inherited entry class
 * to "Directory", and all other fields and behavior come from NdJndiRepositoryEntryDataRef.
 */
package com.quarilix.repository.jndi;

/**
 * The NdJndiRepositoryDirectoryDataRef is a JndiRepositoryEntryDataRef that
 * provides additional information for the reference of a directory entity.
 * 
 */
public class NdJndiRepositoryDirectoryDataRef extends
		NdJndiRepositoryEntryDataRef {
	/**
	 * Constructs a new NdJndiRepositoryDirectoryDataRef.
	 * 
	 */
	public NdJndiRepositoryDirectoryDataRef() {
		super();

		// set the entry class
		setEntryClass("Directory");
	}
}
