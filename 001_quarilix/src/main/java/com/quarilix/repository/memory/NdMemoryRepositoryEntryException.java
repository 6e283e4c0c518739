/*
 * Repository exception that also records the name of the entry it concerns, read back with
 * getEntryName. The name is taken once at construction, and a null entry leaves it null. The
 * constructors declare NdRepositoryException because getName does.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMemoryRepositoryEntryException extends NdRepositoryException
{
    private String entryName;

    NdMemoryRepositoryEntryException(String p_error, NdMemoryRepositoryEntry p_entry) throws NdRepositoryException
    {
        super(p_error);
        if (p_entry != null)
        {
            entryName = p_entry.getName();
        }
    }

    NdMemoryRepositoryEntryException(String p_error, NdMemoryRepositoryEntry p_entry, Throwable p_throwable)
        throws NdRepositoryException
    {
        super(p_error, p_throwable);
        if (p_entry != null)
        {
            entryName = p_entry.getName();
        }
    }

    public String getEntryName()
    {
        return entryName;
    }
}
