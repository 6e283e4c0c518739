package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;

import java.util.Date;

public class NdRmiRepositoryEntryLockInfo extends NdRepositoryEntryLockInfo
{
	
	/**
	 * lockingMode is stored as serverLockingMode; userId and lockTime are kept as given and
	 * meaningful only while the entry is locked.
	 */
	public NdRmiRepositoryEntryLockInfo(int lockingMode, int lockStatus, String userId, Date lockTime)
	{
		super();
		this.serverLockingMode = lockingMode;
		this.lockStatus = lockStatus;
		this.userId = userId;
		this.lockTime = lockTime;
	}
	
	/**
	 * Returns entry lock status.
	 * 
	 * @return entry lock status
	 */
	public int getLockStatus()
	{
		return lockStatus;
	}
	
	/**
	 * Returns id of the user who is holding entry lock (if entry is locked).
	 * 
	 * @return user id who is holding entry lock
	 */
	public String getUserId()
	{
		return userId;
	}
	
	/**
	 * Returns time when entry locking happend (if entry is locked).
	 * 
	 * @return entry locking time
	 */
	public Date getLockTime()
	{
		return lockTime;
	}

	/**
	 * Returns true unless the lock status is -2 or -1.
	 */
	public boolean isEntryLocked()
	{
		// Any status other than -2 and -1 counts as locked, including values this class does not
		// otherwise name.
		if ( (lockStatus == -2) || (lockStatus == -1) )
			return false;
		else
			return true;
	}

	/**
	 * Returns the server locking mode.
	 */
	public int getServerLockingMode()
	{
		return serverLockingMode;
	}

	// ==== Attributes

	private int serverLockingMode;
	private int lockStatus;
	private String userId;
	private Date lockTime;

}
