package com.quarilix.template.repository;

/**
 * NdRomDirectoryOperation specializes NdRomOperation with respect to directories.
 */
public interface NdRomDirectoryOperation extends NdRomOperation
{
/**
 * Operation mutual exclusion check.  Is an operation allowed on an entry,
 * given the directory it is about to be performed from?
 *
 *
 * @param theDirectory directory for which a managed entry is being operated upon
 * @param theEntry entity that the operation is about to be performed on
 * @return True if the operation is allowed to succeed.
 *
 * @throws NdRomException  ROM error.
 */

    public boolean isAllowed(NdRomDirectory theDirectory, NdRomEntry theEntry)
        throws NdRomException;
}
