package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceNameConflictResolver;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.repository.split.NdExternalSystemFolderLoader;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;

/**
 * An interface through which repository internals may access workspaces in an
 * encapsulated way.
 */
 
public interface NdInternalWorkspace extends NdInternalWorkspaceDirectory, NdWorkspace
{
    /**
     * Security settings and the authenticated identity that internals use when acting on this
     * workspace.
     */
    public NdSecurityConfig getSecurityConfig();
    public NdAuthenticatedIdentityHolder getAuthenticatedIdentityHolder();
    /**
     * Adds one location to the workspace's change protection set. A caller undoes it by passing
     * the same NdLocation to removeChangeProtectionLocation.
     */
    public void addChangeProtectionLocation(NdLocation location);
    public void removeChangeProtectionLocation(NdLocation location);
    /**
     * The in...Operation methods take true to mark an operation as under way and false to clear
     * it. Callers should clear the flag in a finally block so that an exception does not leave it
     * set.
     */
    public void inUpdateOperation(boolean set);
    public void inCheckInOperation(boolean set);
    public void inDeleteOperation(boolean set);
    /**
     * Per-entry reset of cached version information. The cached getters below return whatever was
     * last stored, so values stay until they are reset or replaced through a setter.
     */
    public void resetCachedVersionInfo(NdInternalWorkspaceEntry entry);

    /**
     * Called when an entry's version status has changed
     */
    public void versionStatusChanged(NdInternalWorkspaceEntry entry);

    /**
     * Retrieves a previously cached entry lock info object.
     */
    public NdRepositoryEntryLockInfo getCachedLockInfo(NdInternalWorkspaceEntry entry);

    /**
     * Sets the cached entry lock info for the given entry.
     */
    public void setCachedLockInfo(NdInternalWorkspaceEntry entry,
                                  NdRepositoryEntryLockInfo lockInfo);

    /**
     * Retrieves previously cached version history information for the given
     * entry.
     */
    public NdRepositoryVersionHistory[] getCachedVersionHistory(NdInternalWorkspaceEntry entry);

    /**
     * Sets the cached version history for the given entry.
     */
    public void setCachedVersionHistory(NdInternalWorkspaceEntry entry, NdRepositoryVersionHistory[] versionHistory);

    /**
     * Retrieves previously cached version status info for the given entry.
     */
    public NdRepositoryVersionResultSet getCachedVersionStatus(NdInternalWorkspaceEntry entry);

    /**
     * Sets the cached version status info for the given entry.
     */
    public void setCachedVersionStatus(NdInternalWorkspaceEntry entry, NdRepositoryVersionResultSet statusInfo);

    /**
     * Returns whether or not repository status is enabled
     */
    public boolean isRepositoryStatusEnabled();

    /**
     * Enables or disables repository status
     */
    public void setRepositoryStatusEnabled(boolean enabled);

    /**
     * Called when an entry is removed.
     */
    public void entryRemoved(NdWorkspaceEntry entry, NdRepositoryEntryAttribute[] cachedAttributes);

    /**
     * Called when a deleted entry is removed.
     */
    public void deletedEntryRemoved(NdWorkspaceEntry entry, NdRepositoryEntryAttribute[] cachedAttributes);

    /**
     * Called when an entry's locally deleted status has changed.
     */
    public void locallyDeletedStatusChanged(NdWorkspaceEntry entry);

    /**
     * Fires a workspace event
     */
    public void fireWorkspaceEvent(NdWorkspaceEvent event);

    /**
     * Gets the external system folder loader for this system, if applicable.
     */
    public NdExternalSystemFolderLoader getExternalSystemFolderLoader() throws NdRepositoryException;

    /**
     * Called when a versioning command is executed.
     */
    public void executingVersioningCommand();

    /**
     * Notifies the workspace that it is now offline with respect to the
     * versioning system.
     */
    public void versioningSystemOffline(boolean fatal, NdRepositoryException causeException);

    /**
     * Returns an array of the workspace listeners registered with this workspace.
     */
    public NdWorkspaceListener[] getWorkspaceListeners();

    /**
     * Set the name conflict resolver for this workspace.
     */
    public void setNameConflictResolver(NdWorkspaceNameConflictResolver resolver);

    /**
     * Get the name conflict resolver for this workspace.
     */
    public NdWorkspaceNameConflictResolver getNameConflictResolver();

    /**
     * Indicate that a versioning operation has started
     */
    public void beginVersioningOperation();

    /**
     * Indicate that a versioning operation has ended
     */
    public void endVersioningOperation();

    /**
     * Notifies that a name conflict was resolved from the old location to the new one.
     */
    public void notifyNameConflictResolution(NdLocation oldLocation, NdLocation newLocation);
}
