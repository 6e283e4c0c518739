package com.quarilix.repository.base;

import java.io.Serializable;
import java.util.Date;

/**
 * Describes the explicit lock status of a repository entry.
 */
public class NdRepositoryEntryLockInfo implements Serializable
{
	/**
	 * Lock status is not applicable for the repository or entry.
	 */
	public static final int NOT_APPLICABLE = -2;

	/**
	 * The repository entry is not locked.
	 */
	public static final int ENTRY_UNLOCKED = -1;

	/**
	 * The repository entry is locked by an authorized user in this application/session.
	 */
	public static final int ENTRY_LOCKED_BY_THIS_SESSION = 1;

	/**
	 * The repository entry is locked by the same user through another application or session.
	 */
	public static final int ENTRY_LOCKED_BY_THIS_USER_ACTIVE_SESSION = 2;

	/**
	 * The repository entry is locked by a user who is no longer logged-in.
	 */
	public static final int ENTRY_LOCKED_BY_THIS_USER_INACTIVE_SESSION = 3;

	/**
	 * The repository entry is locked by another user
	 */
	public static final int ENTRY_LOCKED_BY_ANOTHER_USER = 4;

	
	/**
	 * Returns the lock status of the repository entry.
	 * @see #ENTRY_LOCKED_BY_THIS_USER_INACTIVE_SESSION
     * @see #ENTRY_LOCKED_BY_THIS_SESSION
     * @see #ENTRY_LOCKED_BY_THIS_USER_ACTIVE_SESSION
     * @see #ENTRY_LOCKED_BY_ANOTHER_USER
	 * @see #ENTRY_UNLOCKED
	 */
	public int getLockStatus()
	{
		// This class keeps no lock state. It always describes an unlocked entry: ENTRY_UNLOCKED,
		// an empty user id and no active lock.
		return ENTRY_UNLOCKED;
	}

	/**
	 * Returns the userId of the user locking the repository entry, or empty string.
	 */
	public String getUserId()
	{
		return "";
	}

	/**
	 * Returns whether the repository entry has any active lock.
	 */
	public boolean isEntryLocked()
	{
		return false;
	}

	/**
	 * Returns the time that the repository entry lock was obtained.
	 */
	public Date getLockTime()
	{
		// Returns the current time on every call, not a stored lock time. NOT_APPLICABLE is
		// likewise never returned by this class.
		return new Date();
	}

}
