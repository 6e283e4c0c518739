package com.quarilix.repository.base;

/**
 * This is an interface for instantiating an implicit lock, that is
 * a lock used for a single operation.
 */
public interface NdRepositoryImplicitLockManager
{
	/**
	 * Locks an entry automatically.<P>
	 *
	 * The implementation determines automatically whether to perform a write lock, a read lock, or for the entire
	 * subtree or only the entry.
	 *
	 * @param entry the entry to be locked.
	 * @exception NdRepositoryException throws general repository exceptions or lock-specific exception
	 */
	public NdRepositoryImplicitLock acquireLock(NdRepositoryEntry entry) throws NdRepositoryException;

	/**
	 * Unlocks a previously locked repository entry.<p>
	 *
	 * @param lock the lock object retrieved from the repository when the repository entry was locked.
	 * @exception NdRepositoryException if repository entry cannot be unlocked.
	 */
	public void releaseLock(NdRepositoryImplicitLock lock) throws NdRepositoryException;
}
