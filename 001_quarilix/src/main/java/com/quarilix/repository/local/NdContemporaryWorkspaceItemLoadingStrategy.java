package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategy;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Date;

/**
* A workspace item loading strategy which selects, for each dependent item, the version closest in
* time to the reference version. A later version is preferred when it is at least as close as the
* earlier one and lies within a time tolerance.<p>
*/
public class NdContemporaryWorkspaceItemLoadingStrategy
  implements NdWorkspaceItemLoadingStrategy
  {
  /**
   * Five minutes: 5 * 60 = 300 seconds. findVersion compares it in milliseconds, as 300000.
   */
  private static final int DEFAULT_TOLERANCE_SECONDS = 5 * 60;

  private int toleranceSeconds;
  /**
   * Maps a CacheKey to the chosen version id. Only non-null results are stored, so a location with
   * no match is worked out again on every call.
   */
  private NdHashMap versionCache;


  public NdContemporaryWorkspaceItemLoadingStrategy()
    {
    toleranceSeconds = DEFAULT_TOLERANCE_SECONDS;
    versionCache = new NdHashMap();
    }



  /**
  * Returns the version to load for the specified item.<p>
  *
  * @param context The context in which the request is made.
  * @param location The location of the item for which the version is being requested.
  * @return The version to load or null to indicate that the item is not under strategy control.
  */
  public String getVersionToLoad(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException
    {
    /*
    We take the timestamp of the reference version from the reference entry's history, then
    search the requested entry's history for the version closest to that timestamp. Results
    are cached per context and location.
    */
    CacheKey key = new CacheKey(context, location);
    String version = (String)versionCache.get(key);
    if (version != null)
      return version;

    NdWorkspace workspace = context.getWorkspace();
    NdLocation referenceLocation = context.getReferenceLocation();
    String referenceVersion = context.getReferenceEntryVersion();

    // Check the trivial case first...
    if (location.equals(referenceLocation))
      return referenceVersion;

    // The reference history is read without the ancestral hook, and its lookup failures propagate,
    // unlike those for the requested location below.
    NdRepositoryVersionHistory[] referenceHistories = getHistories(workspace, referenceLocation, context, false);
    Date referenceTimestamp = findTimestamp(referenceHistories, referenceVersion);
    // A reference version that is missing from its own history is an error, not a null result.
    if (referenceTimestamp == null)
      {
      NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("WorkspaceEntryVersionNotFound", locationManager.translateLocation(referenceLocation), referenceVersion));
      }

    NdRepositoryVersionHistory[] histories;
    // Only a failure for the requested location is swallowed. Any NdRepositoryException here,
    // including one from an item whose getHistory is unsupported, makes the item not under
    // strategy control.
    try
      {
      histories = getHistories(workspace, location, context, true);
      }
    catch (NdRepositoryException exception)
      {
      // It is possible that the history is simply unavailable.
      return null;
      }
    version = findVersion(referenceTimestamp, histories, context);
    if (version != null)
      versionCache.put(key, version);

    return version;
    }



  /**
   * Picks the version nearest to date. An exact timestamp match returns at once. Otherwise the
   * latest earlier candidate and the earliest later candidate are compared. Returns null only when
   * histories is empty.
   */
  protected String findVersion(Date date, NdRepositoryVersionHistory[] histories, NdWorkspaceItemLoadingContext context)
    {
    String atOrPriorVersion = null;
    String afterVersion = null;

    // -1 marks that no candidate has been seen yet on that side.
    long atOrPriorTimestamp = -1L;
    long afterTimestamp = -1L;

    long timestamp = date.getTime();
    for (int i = 0; i < histories.length; i++)
      {
      String candidateVersion = histories[i].getVersionId();
      long candidateTimestamp = histories[i].getTimestamp().getTime();
      if (candidateTimestamp > timestamp)
        {
        if (afterTimestamp == -1L || candidateTimestamp < afterTimestamp)
          {
          afterTimestamp = candidateTimestamp;
          afterVersion = candidateVersion;
          }
        }
      else if (candidateTimestamp < timestamp)
        {
        if (atOrPriorTimestamp == -1L || candidateTimestamp > atOrPriorTimestamp)
          {
          atOrPriorTimestamp = candidateTimestamp;
          atOrPriorVersion = candidateVersion;
          }
        }
      else
        // It points to the same version...so no need to keep looking!
        return candidateVersion;
      }

    // When there are candidates on one side only, that side wins whatever the tolerance.
    if (atOrPriorVersion == null)
      return afterVersion;
    else if (afterVersion == null)
      return atOrPriorVersion;

    long atOrPriorDifference = timestamp - atOrPriorTimestamp;
    long afterDifference = afterTimestamp - timestamp;

    // The later version wins only if it is no farther away and lies within tolerance, so ties go
    // to the later one. With a reference of 12:00:00, an earlier version at 11:58:00 (120000 ms)
    // and a later one at 12:01:00 (60000 ms), the later one wins. A later version at 12:06:00
    // (360000 ms > 300000) loses even to an earlier one at 11:50:00.
    if (atOrPriorDifference < afterDifference || afterDifference > (toleranceSeconds * 1000))
      return atOrPriorVersion;
    else
      return afterVersion;
    }



  /**
   * Linear search in which the first entry with a matching id wins. versionId must not be null.
   */
  protected NdRepositoryVersionHistory findVersion(String versionId, NdRepositoryVersionHistory[] histories)
    {
    for (int i = 0; i < histories.length; i++)
      if (versionId.equals(histories[i].getVersionId()))
        return histories[i];
    return null;
    }



  /**
  * Hook for subclasses to supply an ancestral version history. Returns null here, so the item's
  * own history is used.
  */
  protected NdRepositoryVersionHistory[] getAncestralHistory(NdWorkspaceItemLoadingContext context, NdWorkspaceItem item, NdLocation origin) throws NdRepositoryException
    {
    return null;
    }
    

    
  /**
   * Falls back to the workspace's versioning system. Returns null when there is no version
   * manager, when histories are not supported, or when the result is anything other than exactly
   * one array.
   */
  protected NdRepositoryVersionHistory[] getVersioningSystemHistory(NdWorkspace workspace, NdLocation location) throws NdRepositoryException
    {
    NdRepositoryVersionHistory[] rc = null;
    NdVersioningSystemVersionManager vsvm = workspace.getSystemVersionManager();
    if (vsvm != null)
      {
      try
        {
        NdRepositoryVersionHistory[][] results = vsvm.getHistories(new NdLocation[] { location });
        if (results != null && results.length == 1)
          rc = results[0];
        } 
      catch (NdRepositoryNotSupportedException e)
        {
        // No versioning system history available.
        }
      }
    return rc;  
    }
    


  /**
   * Sources are tried in order: the ancestral hook (only when ancestral is true), then the item's
   * own history, then the versioning system. Throws if all of them give null.
   */
  private NdRepositoryVersionHistory[] getHistories(NdWorkspace workspace, NdLocation location, NdWorkspaceItemLoadingContext context, boolean ancestral) throws NdRepositoryException
    {
    NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();

    NdWorkspaceItem item;
    // An entry at location that is not a workspace item is reported as WorkspaceEntryNotItem.
    try
      {
      item = (NdWorkspaceItem)NdRepositorySupport.lookupEntry(workspace, location);
      }
    catch (ClassCastException classCastException)
      {
      String locationName = locationManager.translateLocation(location);
      throw new NdRepositoryException(NdStrings.getStringWithArg("WorkspaceEntryNotItem", locationName));
      }

    // When requested, the ancestral version history is consulted first.
    NdRepositoryVersionHistory[] histories = null;
    if (ancestral)
      {
      histories = getAncestralHistory(context, item, location);
      }
    // Otherwise grab the version history normally.
    if (histories == null && item != null)
      {
      histories = item.getHistory();
      }
    if (histories == null)
      {
      histories = getVersioningSystemHistory(workspace, location);
      }
    
    // Throw an exception if we still don't have anything.
    if (histories == null)
      {
      String locationName = locationManager.translateLocation(location);
      throw new NdRepositoryException(NdStrings.getStringWithArg("RepositoryEntryNotFound", locationName)); 
      }
    
    return histories;
    }



  private Date findTimestamp(NdRepositoryVersionHistory[] histories, String version)
    {
    NdRepositoryVersionHistory history = findVersion(version, histories);
    if (history != null)
      return history.getTimestamp();
    else
      return null;
    }



  /**
   * Keyed on context identity plus the translated location name, so distinct NdLocation objects
   * that name the same entry share one cache slot.
   */
  private class CacheKey
    {
    private NdWorkspaceItemLoadingContext context;
    private String locationName;


    CacheKey(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException
      {
      this.context = context;
      // The name is translated here, so a translation failure propagates from getVersionToLoad
      // before the cache is consulted.
      this.locationName = context.getWorkspace().getRepositoryEntryLocationManager().translateLocation(location);
      }


    public int hashCode()
      {
      return context.hashCode() + locationName.hashCode();
      }



    public boolean equals(Object object)
      {
      try
        {
        CacheKey key = (CacheKey)object;
        return (context == key.context && locationName.equals(key.locationName));
        }
      catch (ClassCastException classCastException)
        {
        return false;
        }
      }
    }
  }
