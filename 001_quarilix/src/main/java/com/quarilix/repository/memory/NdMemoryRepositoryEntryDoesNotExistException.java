/*
 * Signals an entry that does not exist. The message comes from the FileDoesNotExist resource with
 * p_error as its argument, and the base class keeps the entry's name.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMemoryRepositoryEntryDoesNotExistException extends NdMemoryRepositoryEntryException
{
    NdMemoryRepositoryEntryDoesNotExistException(String p_error, NdMemoryRepositoryEntry p_entry) throws NdRepositoryException
    {
        super(NdStrings.formatOne("FileDoesNotExist", p_error), p_entry);
    }

    NdMemoryRepositoryEntryDoesNotExistException(String p_error, NdMemoryRepositoryEntry p_entry, Throwable p_throwable)
        throws NdRepositoryException
    {
        super(NdStrings.formatOne("FileDoesNotExist", p_error), p_entry, p_throwable);
    }
}
