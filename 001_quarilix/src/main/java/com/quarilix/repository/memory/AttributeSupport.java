package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeFilter;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * This interface defines a way to store attributes for NdRepositoryEntrys.
 */
public interface AttributeSupport extends NdRepositoryEntryAttributeFilter
{
    /**
     * Sets the attributes for an entry
     *
     * @param p_refc Repository entry for which to set attributes.
     * @param p_attributes Array of attributes to set.
     * @throws NdRepositoryException On error of any kind.
     */
    void setAttributes(NdRepositoryEntry p_refc, NdRepositoryEntryAttribute[] p_attributes) throws NdRepositoryException;

    /**
     * Gets the specified attributes for an entry.
     *
     * @param p_refc Repository entry for which to get specified attributes.
     * @param p_names Array of names of attributes to get.
     * @return Array of attributes that correspond exactly to the names submitted as input.
     * @throws NdRepositoryException
     */
    NdRepositoryEntryAttribute[] getAttributes(NdRepositoryEntry p_refc, String[] p_names) throws NdRepositoryException;

    /**
     * Gets all attributes for a repository entry.
     *
     * @param p_refc Repository entry for which to get attributes.
     * @return Array of all attributes for this entry.
     * @throws NdRepositoryException 
     */
    NdRepositoryEntryAttribute[] getAllAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException;

    /**
     * Removes all attributes for a given repository entry.
     *
     * @param p_refc Repository entry for which to remove all attributes.
     * @throws NdRepositoryException
     */
    void removeAttributes(NdRepositoryEntry p_refc) throws NdRepositoryException;
}
