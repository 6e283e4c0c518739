/*
 * Declares what a workspace entry adds to a repository entry: its location, a link to the physical
 * entry, locking, check-in and check-out, deletion and restore, labels, history, status and
 * protection. NdVirtualWorkspaceItem implements it and throws for the versioning and modifying
 * operations.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

public interface NdWorkspaceEntry extends NdRepositoryEntry 
{
	/**
	 * May return null; NdVirtualWorkspaceItem does so because it has no physical entry.
	 */
	public NdRepositoryEntry getPhysicalRepositoryEntry();

	public void lock() throws NdRepositoryException;
	public void unlock() throws NdRepositoryException;

	public NdLocation getLocation() throws NdRepositoryException;

	public boolean isVirtual();

	public void cancelCheckOut() throws NdRepositoryException;

	public void checkIn(String __comment) throws NdRepositoryException;

	public void checkOut() throws NdRepositoryException;

	public void delete() throws NdRepositoryException;

	public void cancelDelete() throws NdRepositoryException;

	public void deleteLabel(String __label) throws NdRepositoryException;


	public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException;

	public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException;

	public boolean isItemOutdated() throws NdRepositoryException;

	public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException;

	public void setLabel(String __label) throws NdRepositoryException;

	public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException;

	public void update() throws NdRepositoryException;

	public boolean isDeleted();
	public boolean isMarkedForDeletion();
	/**
	 * Unlike isMarkedForDeletion, this may throw NdRepositoryException.
	 */
	public boolean isMarkedForAddition() throws NdRepositoryException;

	public void restore() throws NdRepositoryException;

	public void reset();

	public boolean isProtected() throws NdRepositoryException;

	public void setProtected(boolean _isProtected) throws NdRepositoryException;
	public boolean isGloballyDeleted();

}
