/*
 * Signals an entry that is not a directory. The message comes from the FileIsNotDirectory resource
 * with p_error as its argument, and the base class keeps the entry's name.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMemoryRepositoryEntryNotDirException extends NdMemoryRepositoryEntryException
{
    NdMemoryRepositoryEntryNotDirException(String p_error, NdMemoryRepositoryEntry p_entry) throws NdRepositoryException
    {
        super(NdStrings.formatOne("FileIsNotDirectory", p_error), p_entry);
    }

    NdMemoryRepositoryEntryNotDirException(String p_error, NdMemoryRepositoryEntry p_entry, Throwable p_throwable)
        throws NdRepositoryException
    {
        super(NdStrings.formatOne("FileIsNotDirectory", p_error), p_entry, p_throwable);
    }
}
