package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/**
 *  A component internal to a repository provider which translates between NdLocations and the physical
 *  locations used by the repository.
  */
public interface NdRepositoryEntryLocationManager {
	
	/**
 	* Translate the specified physical location of a repository entry to a NdLocation.
 	  @param s The physical location
 	 @return The NdLocation corresponding to the physical location.
 	   @exception NdRepositoryException If an error occurs
  	 * @see #translateLocation
 */
  	public NdLocation translatePhysicalLocation(String s) throws NdRepositoryException;  	

		/**
 	* Translate the specified NdLocation to the physical location where the entry is found.
 	*
 	    @return The physical location
 	   @exception NdRepositoryException If an error occurs
 	 * @see #translatePhysicalLocation
  	*/
  
 	public String translateLocation(NdLocation l)  throws NdRepositoryException;
	
	
}
