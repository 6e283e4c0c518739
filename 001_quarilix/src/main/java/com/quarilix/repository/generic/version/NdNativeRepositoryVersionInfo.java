/*
 * Holds the version history of one repository item in parallel arrays ordered newest first,
 * together with the lock owner, lock time and deletion flags. addVersion prepends a new slot to
 * each array and bumps count. createVersionId returns the id that the next addVersion will assign.
 * getVersionHistory turns the first count slots into NdRepositoryVersionHistory objects. The
 * public setters replace the arrays and count wholesale, so callers must keep every array at least
 * count long.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.util.NdProperties;

import java.util.Date;

public class NdNativeRepositoryVersionInfo
{
  private String itemName;

  /**
   * Version ids stored newest first: after three addVersion calls this holds "3", "2", "1", so
   * index 0 is the current version.
   */
  private String[] versions; // 1,2,3,4...;
  private String[] users;
  private String[] comments;
  private Date[] dates;
  private String owner;
  private int count;
  private Date locktime;
  private NdProperties[] attributeProps;
  private boolean directory;
  private boolean entryDeleted;
  private boolean deletedProperty;

  /**
   * Each history array starts with one empty slot that the first addVersion fills in place;
   * attributeProps starts empty.
   */
  public NdNativeRepositoryVersionInfo(String itemName, boolean directory)
  {
    this.itemName = itemName;
    this.versions = new String[1];
    this.users = new String[1];
    this.comments = new String[1];
    this.dates = new Date[1];
    this.count = 0;
    this.directory = directory;
    this.attributeProps = new NdProperties[0];
  }

  public NdNativeRepositoryVersionInfo(String itemName)
  {
    this( itemName, false ); 
  }

  /**
   * Leaves every array null, so the setters must supply arrays before the history methods are
   * used.
   */
  public NdNativeRepositoryVersionInfo()
  {;}

  /**
   * Null until the first addVersion, because the initial slot is empty.
   */
  protected String getCurrentVersionId()
  {
    return versions[0];
  }

  protected boolean isDirectoryEntry()
  {
    return directory;
  }

  protected boolean isEntryDeleted()
  {
    return entryDeleted;
  }

  protected void setIsEntryDeleted( boolean entryDeleted )
  {
    this.entryDeleted = entryDeleted;
  }

  protected boolean hasDeletedProperty()
  {
    return deletedProperty;
  }

  protected void setHasDeletedProperty( boolean deletedProperty )
  {
    this.deletedProperty = deletedProperty;
  }

  protected NdRepositoryVersionHistory[] getVersionHistory()
  {
    NdRepositoryVersionHistory[] versionHistory = null;

    // Returns null, not an empty array, while count is zero. Entries whose comment starts with the
    // delete marker are flagged as deletions.
    if ((count > 0))
    {
      versionHistory = new NdRepositoryVersionHistory[count];

      for (int i = 0; i < count; i++)
      {
        versionHistory[i] = new NdRepositoryVersionHistory(versions[i],
                                                 users[i],
                                                 dates[i],
                                                 comments[i],
                                                 comments[i].startsWith( NdNativeRepositoryVersionManager.DELETE_COMMENT ),
                                                 null);
      }
    }

    return (versionHistory);
  }

  protected void addVersion(String user, String comment)
  {
    // count is incremented first and then used as the new id, so ids run 1, 2, 3 with no gaps.
    count++;
    if (count == 1)
    {
      versions[0] = String.valueOf(count);
      comments[0] = comment;
      users[0] = user;
      dates[0] = new Date();
    }
    else
    {
      // Each later version grows every array by one and copies the old count-1 entries to indices
      // 1 onward, leaving index 0 for the newest entry.
      String[] tempV = new String[versions.length + 1];
      String[] tempC = new String[comments.length + 1];
      String[] tempU = new String[users.length + 1];
      Date[] tempD = new Date[dates.length + 1];

      tempV[0] = String.valueOf(count);
      tempU[0] = owner;
      tempC[0] = comment;
      tempD[0] = new Date();

      System.arraycopy(versions, 0, tempV, 1, count - 1);
      System.arraycopy(comments, 0, tempC, 1, count - 1);
      System.arraycopy(users, 0, tempU, 1, count - 1);
      System.arraycopy(dates, 0, tempD, 1, count - 1);

      versions = tempV;
      comments = tempC;
      users = tempU;
      dates = tempD;
    }
  }

  /**
   * Also prepends attributeProp, so index 0 of attributeProps belongs to the newest version added
   * through this overload.
   */
  protected void addVersion(String user, String comment, NdProperties attributeProp)
  {
    addVersion( user, comment );

    NdProperties[] propsArray = new NdProperties[attributeProps.length + 1];

    propsArray[0] = attributeProp;

    System.arraycopy(attributeProps, 0, propsArray, 1, attributeProps.length);

    attributeProps = propsArray;
  }

  protected void resetLock()
  {
    owner = null;
    locktime = null;
  }

  /**
   * Matches the id the next addVersion will assign: with count 2 it returns "3".
   */
  protected String createVersionId()
  {
    return(String.valueOf(count + 1));
  }

  //// Getter methods

  public String getItemName()
  {
    return (itemName);
  }

  public String getOwner()
  {
    return (owner);
  }

  /**
   * A non-null owner stamps locktime with the current time, and null clears both fields.
   */
  public void setOwner(String owner)
  {
    this.owner = owner;
    if (owner == null)
    {
      this.locktime = null;
    }
    else
    {
      this.locktime = new java.util.Date();
    }
  }

  public Date getLocktime()
  {
    return (locktime);
  }

  public void setLocktime(Date d)
  {
    this.locktime = d;
  }

  public String[] getVersions()
  {
    return (versions);
  }

  public void setVersions(String[] versions)
  {
    this.versions = versions;
  }

  public String[] getUsers()
  {
    return (users);
  }

  public void setUsers(String[] users)
  {
    this.users = users;
  }

  public String[] getComments()
  {
    return (comments);
  }

  public void setComments(String[] comments)
  {
    this.comments = comments;
  }

  public Date[] getDates()
  {
    return (dates);
  }

  public void setDates(Date[] dates)
  {
    this.dates = dates;
  }

  public int getCount()
  {
    return (count);
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setAttributeProps(NdProperties[] props)
  {
    this.attributeProps = props;
  }

  public NdProperties[] getAttibuteProps()
  {
    return(attributeProps);
  }
}
