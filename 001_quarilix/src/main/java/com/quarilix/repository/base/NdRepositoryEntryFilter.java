package com.quarilix.repository.base;

/**
  *   A filter interface used to filter repository entries based on certain criteria.
  * <p>
  *   To create a new filter, implement this interface.</p>
  */
  
public interface NdRepositoryEntryFilter {
	
/**
 *  Does this entry meet the filter criteria?
 */
public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException ;  	
}
