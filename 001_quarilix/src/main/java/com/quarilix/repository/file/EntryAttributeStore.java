/*
 * Contract for storing named string attributes of repository entries, adding set, get, load-all
 * and delete to the filter contract it extends. In the implementations shown, a null value given
 * to setAttributes removes that attribute.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeFilter;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * Interface to handle reading, writing, and deleting attributes
 * of entries in the repository.
 */
public interface EntryAttributeStore extends NdRepositoryEntryAttributeFilter {
    public void setAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException;

    public NdRepositoryEntryAttribute[] getAttributes(NdRepositoryEntry entry, String[] attributes) throws NdRepositoryException;

    public NdRepositoryEntryAttribute[] loadAllAttributes(NdRepositoryEntry entry) throws NdRepositoryException;
    public void deleteAttributes(NdRepositoryEntry entry) throws NdRepositoryException;
}
