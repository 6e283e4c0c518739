/*
 * Keeps the version history of one item as four parallel arrays (version id, user, comment, date)
 * together with a lock owner and a lock time. Entries are stored newest first: addVersion puts the
 * new entry at index 0 and shifts the older ones up, so getCurrentVersionId reads index 0. Version
 * ids are the running count written as decimal strings, and createVersionId gives the next one as
 * count+1. The no-argument constructor leaves every array null, so such an instance needs the
 * array setters and setCount before its history is read or extended.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryVersionHistory;

import java.util.Date;

public class NdNativeRepositoryVersionInfoTable
{
    //---Constructors-------------------------------------------------------------------------------------------------

    public NdNativeRepositoryVersionInfoTable(String itemName)
    {
        this.itemName = itemName;
        // Each array starts with one empty slot that the first addVersion fills in place; count 0
        // marks that slot as unused.
        this.versions = new String[1];
        this.users = new String[1];
        this.comments = new String[1];
        this.dates = new Date[1];
        this.count = 0;
    }

    public NdNativeRepositoryVersionInfoTable()
    {
    }
    
    public String getItemName()
    {
        return this.itemName;
    }

    public String getOwner()
    {
        return this.owner;
    }

    /**
     * Setting an owner stamps the lock time with the current moment, while null clears both,
     * giving the same state as resetLock.
     */
    public void setOwner(String userId)
    {
        this.owner = userId;
        if(userId == null)
        {
            this.locktime = null;
        }
        else
        {
            this.locktime = new Date();
        }
    }
    
    public Date getLocktime()
    {
        return this.locktime;
    }

    /**
     * Replaces the stamp that setOwner chose, for example to restore a stored lock time after
     * setOwner has run.
     */
    public void setLocktime(Date time)
    {
        this.locktime = time;
    }

    /**
     * Returns the array the table holds, not a copy, so a caller's changes to it change the table.
     */
    public String[] getVersions()
    {
        return this.versions;
    }

    public void setVersions(String[] versionIds)
    {
        this.versions = versionIds;
    }

    public String[] getUsers()
    {
        return this.users;
    }

    public void setUsers(String[] userIds)
    {
        this.users = userIds;
    }

    public String[] getComments()
    {
        return this.comments;
    }

    public void setComments(String[] comments)
    {
        this.comments = comments;
    }

    public Date[] getDates()
    {
        return this.dates;
    }

    public void setDates(Date[] stamps)
    {
        this.dates = stamps;
    }

    public int getCount()
    {
        return this.count;
    }

    /**
     * Does not resize the arrays, so the value must match the filled slots that getVersionHistory
     * reads.
     */
    public void setCount(int value)
    {
        this.count = value;
    }

    /**
     * Index 0 holds the newest entry; with count 0 it is the constructor's empty slot.
     */
    protected String getCurrentVersionId()
    {
        return this.versions[0];
    }

    /**
     * Builds one history object per counted entry, newest first, and returns null rather than an
     * empty array when there is no version.
     */
    protected NdRepositoryVersionHistory[] getVersionHistory()
    {
        if(this.count > 0)
        {
            NdRepositoryVersionHistory[] result = new NdRepositoryVersionHistory[this.count];
            for(int i=0; i < count; ++i)
            {
                result[i] = new NdRepositoryVersionHistory(this.versions[i],this.users[i],this.dates[i],this.comments[i]);
            }
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Example: with count 2 and versions {"2","1"}, a third call makes count 3 and builds
     * {"3","2","1"}, copying count-1 = 2 old entries after the new one at index 0.
     */
    protected void addVersion(String userId, String comment)
    {
        this.count++;
        // The first version reuses the single slot allocated by the constructor instead of growing
        // the arrays.
        if(this.count == 1)
        {
            this.versions[0] = String.valueOf(this.count);
            this.comments[0] = comment;
            this.users[0] = userId;
            this.dates[0] = new Date();
        }
        else
        {
            // Each array grows by exactly one, so for a table built by the one-argument
            // constructor the array length equals count after every add.
            String[] nversions = new String[this.versions.length+1];
            String[] ncomments = new String[this.comments.length+1];
            String[] nusers = new String[this.users.length+1];
            Date[] ndates = new Date[this.dates.length+1];

            nversions[0] = String.valueOf(count);
            nusers[0] = userId;
            ncomments[0] = comment;
            ndates[0] = new Date();

            System.arraycopy(this.versions,0,nversions,1,count-1);
            System.arraycopy(this.comments,0,ncomments,1,count-1);
            System.arraycopy(this.users,0,nusers,1,count-1);
            System.arraycopy(this.dates,0,ndates,1,count-1);

            this.versions = nversions;
            this.comments = ncomments;
            this.users = nusers;
            this.dates = ndates;
        }
    }

    protected void resetLock()
    {
        this.owner = null;
        this.locktime = null;
    }

    /**
     * Only computes the id the next addVersion would assign, leaving count unchanged; with count 3
     * it returns "4".
     */
    protected String createVersionId()
    {
        return (String.valueOf(this.count+1));
    }
    //---Data Members-------------------------------------------------------------------------------------------------

    private String itemName;
    /**
     * Parallel arrays: entry i's id, user, comment and date all sit at index i.
     */
    private String[] versions;
    private String[] users;
    private String[] comments;
    private Date[] dates;
    private String owner;
    /**
     * Number of valid entries; the arrays may hold an unused slot while it is 0.
     */
    private int count;
    private Date locktime;

}
