package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.naming.NdLocation;

/**
 * Interface to directories (includes projects). See
 * {@link NdRomEntry} for more information.
 *
 * @see  NdRomEntry
 */

public interface NdRomDirectory extends NdRomEntry
{

/**
 *
 * Get the entries of this directory.
 *
 * @return Entries found.
 *
 * @throws NdRomException  ROM error.
 */

    public NdRomEntry[] getEntries()
            throws NdRomException;

/**
 * Look up an entry by its name.
 *
 * @return The entry.
 *
 * @param name valid file or directory name
 * @throws  NdRomException  ROM error.
 */

    public NdRomEntry lookupEntry(String name)
            throws NdRomException;

/**
 * Look up an entry by its repository location.
 *
 * @return The entry.
 *
 * @param location repository location of the entry
 * @throws  NdRomException  ROM error.
 *
 */

    public NdRomEntry lookupEntry(NdLocation location)
            throws NdRomException;

/**
 * Does this directory have entries?
 *
 * @return True if it has entries.
 *
 * @throws NdRomException  ROM error.
 */

    public boolean hasEntries()
            throws NdRomException;

/** Get the version histories for an entry set, as a 2-D array
 * indexed by the entry number in the entry set followed by the ordinal
 * number of the version.
 *
 * @param entries entries to get histories for
 * @return version histories indexed by
 * the entry number followed by the ordinal
 * number of the version.
 *
 * @throws NdRomException  ROM error.
 */

    public NdRepositoryVersionHistory[][]
        getHistories(NdRomEntrySet entries)
        throws NdRomException;

/**
 * Operation mutual exclusion check.
 *
 * @param theOperation operation option
 * @param entry entry being operated upon
 * @return True if the operation is allowed to succeed.
 *
 * @throws  NdRomException  ROM error.
 */

    public boolean isOperationAllowed(NdRomDirectoryOperation theOperation,
                                      NdRomEntry entry)
            throws NdRomException;

/**
 * Clear any lazy evaluation of entry information. Makes
 * the entry set behave like new, but should not change
 * its content.
 *
 */

    public void resetEntries()
            throws NdRomException;

/**
 * Is this directory the container of deleted entries for the entire
 * project?
 *
 * @return  true if the directory is a globally deleted item directory.
 */

    public boolean isGloballyDeletedItemsDirectory();
}
