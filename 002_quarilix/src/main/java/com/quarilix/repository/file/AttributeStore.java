/*
 * Declares a store of named attributes kept per repository entry: write an array of attributes,
 * read them back by name, and drop all that is held for an entry, each able to raise
 * NdRepositoryException.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;

public interface AttributeStore {
    public void setAttributes(NdRepositoryEntry eid, NdRepositoryEntryAttribute[] eas) throws NdRepositoryException;

    public NdRepositoryEntryAttribute[] getAttributes(NdRepositoryEntry eid, String[] attrNames) throws NdRepositoryException;

    public void removeEntry(NdRepositoryEntry eid) throws NdRepositoryException;
}
