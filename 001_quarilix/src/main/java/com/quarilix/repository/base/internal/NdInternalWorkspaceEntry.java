/*
 * Gives internal code a wider view of a workspace entry. It reaches the owning workspace through
 * its internal type, checks that the entry is still attached, reads status and lock data while
 * offline, sets cached flags for addition, deletion and protection, and binds the entry to a
 * physical repository entry.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEntryIsDetachedException;

/**
 * An interface through which repository internals may access workspace entries
 * in an encapsulated way.
 */
 
public interface NdInternalWorkspaceEntry extends NdWorkspaceEntry
{
    /**
     * Narrows the return type to NdInternalWorkspace, so callers reach the caching and event
     * methods without a cast.
     */
    public NdInternalWorkspace getWorkspace();
    public void ensureNotDetached() throws NdWorkspaceEntryIsDetachedException;
    /**
     * An offline variant of the status query; it can still throw NdRepositoryException.
     */
    public NdRepositoryVersionResultSet getOfflineStatusInfo() throws NdRepositoryException;
    public NdRepositoryEntryLockInfo getOfflineLockInfo() throws NdRepositoryException;
    public void setMarkedForAddition(boolean set);
    public void setMarkedForDeletion(boolean set);
    /**
     * Stores a protected flag, and resetCachedProtectedStatus clears it.
     */
    public void setCachedProtectedStatus(boolean isProtected);
    public void resetCachedProtectedStatus();
    public void setPhysicalEntry(NdRepositoryEntry entry) throws NdRepositoryException;
    /**
     * A factory method that gives each call a WorkspaceEntryOperations helper for this entry.
     */
    public WorkspaceEntryOperations createWorkspaceEntryHelper();
}
