/*
 * Holds a fixed snapshot of an entry's lock: the constructor sets the status code, user and lock
 * time, and they are only read afterwards; isEntryLocked turns the status into a yes/no answer.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;

import java.util.Date;

public class NdVersionEntryLockInfo extends NdRepositoryEntryLockInfo
{
    /**
     * Values are stored as given, and nothing checks that userId or lockTime agree with the
     * status.
     */
    public NdVersionEntryLockInfo(int lockStatus, String userId, Date lockTime)
    {
        this.lockStatus = lockStatus;
        this.userId = userId;
        this.lockTime = lockTime;
    }

    public int getLockStatus()
    {
        return lockStatus;
    }
    
    public String getUserId()
    {
        return userId;
    }
    
    public Date getLockTime()
    {
        return lockTime;
    }

    public boolean isEntryLocked()
    {
        // statuses -2 and -1 mean the entry is not locked
        if((this.lockStatus != -2)&&(this.lockStatus != -1))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private int lockStatus;
    private String userId;
    private Date lockTime;

}
