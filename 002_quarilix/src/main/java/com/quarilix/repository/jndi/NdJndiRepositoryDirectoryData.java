/*
 * Sets the entry class to "Directory" on construction, so this differs from the general entry data
 * only in that tag; addRepositoryDirectory fills it with the new directory's name and attributes.
 */
package com.quarilix.repository.jndi;

/**
 * The NdJndiRepositoryDirectoryData is a JndiRepositoryEntryData that provides
 * additional information for a directory reference entity.
 * 
 */
public class NdJndiRepositoryDirectoryData extends NdJndiRepositoryEntryData {

	/**
	 * Constructs a new NdJndiRepositoryDirectoryData.
	 * 
	 */
	public NdJndiRepositoryDirectoryData() {
		super();

		// set the entry class
		setEntryClass("Directory");
	}
}
