package com.quarilix.repository.base;

/**
 * This is an interface for explicitly locking and unlocking repository
 * entries and checking their lock status.
 */
public interface NdRepositoryExplicitLockManager
{
	/**
	 * Lock an entry unconditionally (unless it is used by another client, accessed through another connection).<P>
	 *
	 * If the entry is the same (has the same repository path) as a locked entry that was
	 * accessed through this connection, does nothing.
	 *
	 * @param entry the entry to be locked.
	 * @exception NdRepositoryException throws general repository exceptions or lock-specific exception
	 */
	public void lockEntry(NdRepositoryEntry entry) throws NdRepositoryException;

	/**
	 * Unlock an entry.<P>
	 *
	 * If the entry is the same (has the same repository path) as a locked entry that was
	 * accessed through this connection, unlocks it.
	 *
	 * If the entry is the same (has the same repository path) as a locked entry that was
	 * accessed through another connection belonging to this user (running in another session),
	 * unlocks it.
	 *
	 * The implementation is allowed to unlock entries that belong to this user and were
	 * locked in another (no longer active) session.
	 *
	 * @param entry the entry to be unlocked.
	 * @exception NdRepositoryException throws general repository exceptions or unlock-specific exception
	 */
	public void unlockEntry(NdRepositoryEntry entry) throws NdRepositoryException;

	/**
	 * Get the explicit lock information.
	 *
	 * @return NdRepositoryEntryLockInfo
	 */
	public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry) throws NdRepositoryException;
}
