/*
 * Signals an entry that already exists. The message comes from the FileAlreadyExists resource with
 * p_error as its argument, and the base class keeps the entry's name.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMemoryRepositoryEntryAlreadyExistsException extends NdMemoryRepositoryEntryException
{
    NdMemoryRepositoryEntryAlreadyExistsException(String p_error, NdMemoryRepositoryEntry p_entry) throws NdRepositoryException
    {
        super(NdStrings.formatOne("FileAlreadyExists", p_error), p_entry);
    }

    NdMemoryRepositoryEntryAlreadyExistsException(String p_error, NdMemoryRepositoryEntry p_entry, Throwable p_throwable)
        throws NdRepositoryException
    {
        super(NdStrings.formatOne("FileAlreadyExists", p_error), p_entry, p_throwable);
    }
}
