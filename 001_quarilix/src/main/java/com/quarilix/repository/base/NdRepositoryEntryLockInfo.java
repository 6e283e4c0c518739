package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

import java.util.Date;

/**
 * Information about the locking status of a repository entry.
 * <ul>
 * <li>User id</li>
 * <li>Time of lock</li>
 * <li>Status of the lock (not locked, locked by this user,
 * locked by another user, etc.)</li>
 * </ul>
 */
 
public interface NdRepositoryEntryLockInfo {

	/**
	 * These are the status values for getLockStatus and setLockStatus. They start at 1, so 0
	 * matches none of them. Only NOT_LOCKED means the entry is free. The other three differ in who
	 * holds the lock and where.
	 */
	public static final int NOT_LOCKED = 1;
	public static final int LOCKED_BY_THIS_USER = 2;
	public static final int LOCKED_BY_THIS_USER_IN_ANOTHER_WORKSPACE = 3;
	public static final int LOCKED_BY_ANOTHER_USER = 4;	

	/**
	 * Get the status of the lock associated with this item.
	 * 
	 * @see #NOT_LOCKED
	 * @see #LOCKED_BY_THIS_USER
	 * @see #LOCKED_BY_THIS_USER_IN_ANOTHER_WORKSPACE
	 * @see #LOCKED_BY_ANOTHER_USER
	 * @return int
	 */

	public abstract int getLockStatus();

	/**
	 * Set the status of the lock associated with this item, based upon the status values
	 * defined in the NdRepositoryEntryLockInfo interface.
	 * 
	 * @param status
	 */
	public abstract void setLockStatus(int status);

	/**
	 * Get the id of the user who locked this entry.
	 */

	public abstract String getUserId();

	/**
	 * Return if this repository entry is locked, regardless of the user id who owns it.
	 */

	public abstract boolean isEntryLocked();

	/**
	 * Return the time this entry was locked.
	 */

	public abstract Date getLockTime();

	public NdLocation getLocation();
}
