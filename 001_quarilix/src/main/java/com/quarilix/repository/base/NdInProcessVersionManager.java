package com.quarilix.repository.base;

/**
 * An <CODE>NdInProcessVersionManager</CODE> is a workspace version manager that
 * determines which additional repository entries need to be tracked when an entry
 * is refreshed in the file system, and whether entry deletions are bypassed when
 * checking entries back into the workspace.
 * 
 */
public interface NdInProcessVersionManager extends NdWorkspaceVersionManager {
    /**
     * Returns an array of the additional repository entries that need to be tracked 
     * by version control as a result of updating the given repository entry in the file system.
     * 
     * @param entry Entry that was updated in the file system.
     * @return The repository entries that need to be tracked because the original entry was updated in the file system.
     * @throws NdRepositoryException
     */
	public NdRepositoryEntry[] getAdditionalRefreshEntries(NdRepositoryEntry entry) throws NdRepositoryException;
	/** 
	 * Flags whether the user wants any entry deletions in the file system or repository
	 * to be bypassed when checking these entries back into the workspace. If bypass
	 * is set to true, deleting an entry in the file system or in the repository does 
	 * not result in that entry being deleted when performing a check-in operation. It
	 * is up to the user to perform a manual delete if necessary.
	 * 
	 * @param bypass If bypass deletion is true, any repository entry deletions at check-in are not allowed.
	 */
	public void bypassWorkspaceEntryDeletion(boolean bypass);
}
