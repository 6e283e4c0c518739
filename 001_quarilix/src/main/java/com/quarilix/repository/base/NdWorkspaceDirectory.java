/*
 * Extends a repository directory with workspace operations on itself and its entries. Most
 * versioning operations come in two forms: one that takes only a recursive flag, and one that
 * takes an explicit entries array plus recursive and reportErrors flags. The directory can also
 * create child directories and items by name, list all its workspace entries and attach a physical
 * repository item as a workspace item.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceDirectory extends NdRepositoryDirectory, NdWorkspaceEntry 
{
	/**
	 * resetEntries takes no arguments and declares no checked exception, unlike the versioning
	 * operations below.
	 */
	public void resetEntries();

	public void cancelCheckOut(boolean __recursive) throws NdRepositoryException;
	public void cancelCheckOut(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public void checkIn(String __comment, boolean __recursive) throws NdRepositoryException;
	public void checkIn(NdWorkspaceEntry[] __entries, String __comment, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public void checkOut(boolean __recursive) throws NdRepositoryException;
	public void checkOut(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	/**
	 * Deleting, cancelling a deletion and restoring take only an entries array, with no recursive
	 * or reportErrors flag.
	 */
	public void delete(NdWorkspaceEntry[] __entries) throws NdRepositoryException;

	public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException;

	public void deleteLabel(String __label, boolean __recursive) throws NdRepositoryException;
	public void deleteLabel(NdWorkspaceEntry[] __entries, String __label, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	/**
	 * Lock infos and status infos come back as flat arrays, histories and labels as arrays of
	 * arrays.
	 */
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(boolean __recursive) throws NdRepositoryException;
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public NdRepositoryVersionHistory[][] getHistories(boolean __recursive) throws NdRepositoryException;
	public NdRepositoryVersionHistory[][] getHistories(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public NdRepositoryVersionResultSet[] getStatusInfos(boolean __recursive) throws NdRepositoryException;
	public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public void setLabel(String __label, boolean __recursive) throws NdRepositoryException;
	public void setLabel(NdWorkspaceEntry[] __entries, String __label, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public NdRepositoryVersionLabel[][] getLabels(boolean __recursive) throws NdRepositoryException;
	public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public void update(boolean __recursive) throws NdRepositoryException;
	public void update(NdWorkspaceEntry[] __entries, boolean __recursive, boolean __reportErrors) throws NdRepositoryException;

	public void restore(NdWorkspaceEntry[] entries) throws NdRepositoryException;

	public NdWorkspaceEntry[] getAllWorkspaceEntries() throws NdRepositoryException;

	public NdWorkspaceDirectory createWorkspaceDirectory(String __name, boolean __errorIfExists) throws NdRepositoryException;

	public NdWorkspaceItem createWorkspaceItem(String __name, boolean __errorIfExists) throws NdRepositoryException;

	/**
	 * setProtected follows the same paired pattern, with a descendants flag in place of recursive.
	 */
	public void setProtected(boolean _isProtected, boolean _setDescendants) throws NdRepositoryException;
	public void setProtected(NdWorkspaceEntry[] _entries, boolean _isProtected, boolean _setDescendants, boolean _reportErrors) throws NdRepositoryException;
	
	/**
	 * Takes a physical NdRepositoryItem and returns a workspace item for it.
	 */
	public NdWorkspaceItem attachPhysicalItem(NdRepositoryItem _item) throws NdRepositoryException;

}
