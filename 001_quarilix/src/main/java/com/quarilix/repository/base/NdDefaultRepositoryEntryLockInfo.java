/*
 * Serializable holder for an entry's lock state: a numeric status, the user, an optional lock time
 * and the location. isEntryLocked derives its answer from the status alone.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

import java.io.Serializable;
import java.util.Date;

public class NdDefaultRepositoryEntryLockInfo implements NdRepositoryEntryLockInfo, Serializable {

    private int lockStatus;
    private Date lockTime;
    private String userId;
    private NdLocation location;

    /**
     * Leaves the lock time null.
     */
    public NdDefaultRepositoryEntryLockInfo(int lockStatus, String userId, NdLocation location) {
        this(lockStatus, userId, null, location);
    }

    public NdDefaultRepositoryEntryLockInfo(int lockStatus, String userId, Date lockTime, NdLocation location) {
        this.lockStatus = lockStatus;
        this.userId = userId;
        this.lockTime = lockTime;
        this.location = location;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Any status other than 1 counts as locked; for example, 0 and 2 both give true.
     */
    public boolean isEntryLocked() {
        // status 1 means unlocked
        return (lockStatus != 1);
    }

	public Date getLockTime() {
        return lockTime;
	}

	public void setLockTime(Date lockTime) {
        this.lockTime = lockTime;
    }

    /**
     * Location has no setter, so it stays as set at construction.
     */
    public NdLocation getLocation() {
        return location;
    }
}
