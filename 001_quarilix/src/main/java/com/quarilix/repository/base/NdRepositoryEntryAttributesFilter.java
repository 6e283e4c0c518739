package com.quarilix.repository.base;

/**
 *  A NdRepositoryEntryAttributesFilter can be used by providers to alter the attributes
 *  a repository entry declares.
 */
  
public interface NdRepositoryEntryAttributesFilter {
 
    /** 
     * Returns the attributes to use for the given entry. If nothing is to be changed,
     * the original attributes that were passed in are returned.
     * 
     * @param attributes The original attributes for this entry.
     * @param entry The repository entry the attributes belong to.
     * @return The filtered attributes.
     */
	
    public abstract NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntryAttribute[] attributes, NdRepositoryEntry entry) 
        	throws NdRepositoryException;

}
