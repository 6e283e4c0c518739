package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/**
 *  Creates a NdRepositoryItem for a location, name and set of attributes.
 */

public interface NdRepositoryEntryFactory {
	
	/**
	 * Builds the item at newLocation named newName with the given attributes.
	 */
	public abstract NdRepositoryItem newItem(NdLocation newLocation, String newName, NdRepositoryEntryAttribute[] newAttributes) throws NdRepositoryException;
	
}
