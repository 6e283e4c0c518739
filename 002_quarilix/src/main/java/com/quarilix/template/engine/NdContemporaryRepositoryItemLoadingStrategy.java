/*
 * Chooses which version of a repository item to load so that it matches, in time, the version of
 * the item currently being loaded. It reads the current version's timestamp from the current
 * item's history, then picks the target item's version whose timestamp lies nearest. The later
 * candidate is favoured only inside a tolerance window. Non-null answers are cached per loading
 * context and converted entry name, so repeated requests skip the history reads.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionManager;

import java.util.Date;
import java.util.Hashtable;

public class NdContemporaryRepositoryItemLoadingStrategy
       implements NdRepositoryItemLoadingStrategy
{
  /**
   * Five minutes, in seconds; it is converted to milliseconds at comparison time.
   */
  private static final int DEFAULT_TOLERANCE_SECONDS = 5 * 60;

  private int toleranceSeconds = DEFAULT_TOLERANCE_SECONDS;
  /**
   * Maps CacheKey to the chosen version id. Null results are not stored, so a miss is computed
   * again on each call.
   */
  private Hashtable versionCache = new Hashtable();

  public String getVersionToLoad(NdRepositoryItemLoadingContext aContext,
                                 NdRepositoryEntryName aName)
    throws NdRepositoryException
  {
    CacheKey key = new CacheKey(aContext, aName);
    String versionToLoad = (String) versionCache.get(key);
    if (versionToLoad != null)
      return versionToLoad;

    NdRepository repository = aContext.getRepository();

    NdRepositoryEntryName currentName = aContext.getEntryName();
    String currentVersion = aContext.getLoadPath();

    // A request for the item being loaded returns its own load path without reading any history,
    // and this answer is not cached.
    if (NdRepositorySupport.areEntryNamesEqual(aName, currentName))
      return currentVersion;

    NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();

    NdRepositoryItem currentItem = lookupItem(repository, currentName);
    NdRepositoryVersionHistoryResultSet currentHistory = versionManager.getHistory(currentItem);

    // The current version must appear in its own history; otherwise the lookup fails with an error
    // naming the entry and the version.
    Date currentTimestamp = findTimestamp(currentHistory, currentVersion);
    if (currentTimestamp == null)
    {
      NdRepositoryEntryNameManager nameManager = repository.getRepositoryEntryNameManager();
      throw new NdRepositoryException(NdStrings.formatTwo("RepositoryEntryVersionNotFound",
                                nameManager.convertName(currentName),
                                currentVersion));
    }

    NdRepositoryItem targetItem = lookupItem(repository, aName);
    NdRepositoryVersionHistoryResultSet targetHistory;
    // For the target item, a missing history is not an error: the caller gets null and nothing is
    // cached.
    try
    {
      targetHistory = versionManager.getHistory(targetItem);
    }
    catch (NdRepositoryVersionException e)
    {
      return null;  // no version history for the target item
    }

    versionToLoad = findClosestVersion(currentTimestamp, targetHistory);
    if (versionToLoad != null)
      versionCache.put(key, versionToLoad);

    return versionToLoad;
  }

  /**
   * Makes one pass over the history, keeping the latest version before the timestamp and the
   * earliest version after it; an exact match returns at once. When both sides exist, the later
   * version wins only if it is no farther away than the earlier one and lies within the tolerance.
   * Example: searching at t with versions at t−600 s and t+180 s gives 600000 ≥ 180000 and 180000
   * ≤ 300000 ms, so the later version is chosen. With the later version at t+360 s, the tolerance
   * check fails and the earlier version is returned.
   */
  private String findClosestVersion(Date aTimestamp,
                                    NdRepositoryVersionHistoryResultSet aHistory)
  {
    String versionBelow = null;
    String versionAbove = null;
    // -1 marks a side as not found yet.
    long versionBelowTimestamp = -1;
    long versionAboveTimestamp = -1;

    long searchTimestamp = aTimestamp.getTime();

    NdRepositoryVersionHistory[] historyItems = aHistory.getVersionHistory();
    for (int i = 0; i < historyItems.length; i++)
    {
      String currentVersion = historyItems[i].getVersionId();
      long currentTimestamp = historyItems[i].getTimestamp().getTime();

      if (currentTimestamp > searchTimestamp)
      {
        if (versionAboveTimestamp == -1 ||
            currentTimestamp < versionAboveTimestamp)
        {
          versionAboveTimestamp = currentTimestamp;
          versionAbove = currentVersion;
        }
      }
      else if (currentTimestamp == searchTimestamp)
      {
        return currentVersion;
      }
      else
      {
        if (versionBelowTimestamp == -1 ||
            currentTimestamp > versionBelowTimestamp)
        {
          versionBelowTimestamp = currentTimestamp;
          versionBelow = currentVersion;
        }
      }
    }

    // If one side is empty the other side is returned, and an empty history gives null.
    if (versionBelow == null)
      return versionAbove;

    if (versionAbove == null)
      return versionBelow;

    long belowDelta = searchTimestamp - versionBelowTimestamp;
    long aboveDelta = versionAboveTimestamp - searchTimestamp;

    if (belowDelta >= aboveDelta && aboveDelta <= toleranceSeconds * 1000)
      return versionAbove;

    return versionBelow;
  }

  /**
   * Resolves a name to a repository item. An entry that is not an item and an entry that is
   * missing both become NdRepositoryException, carrying the converted name.
   */
  private NdRepositoryItem lookupItem(NdRepository aRepository, NdRepositoryEntryName aName)
    throws NdRepositoryException
  {
    NdRepositoryEntryNameManager nameManager = aRepository.getRepositoryEntryNameManager();
    NdRepositoryItem result;

    try
    {
      result = (NdRepositoryItem) aRepository.lookupRepositoryEntry(aName);
    }
    catch (ClassCastException uncaught)
    {
      String convertedName = nameManager.convertName(aName);
      throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotItem", convertedName));
    }

    if (result == null)
    {
       String convertedName = nameManager.convertName(aName);
       throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotFound", convertedName));
    }

    return result;
  }

  /**
   * Linear scan by exact version id; returns null when the version is absent.
   */
  private Date findTimestamp(NdRepositoryVersionHistoryResultSet aHistory, String aVersion)
  {
    NdRepositoryVersionHistory[] historyItems = aHistory.getVersionHistory();
    for (int i = 0; i < historyItems.length; i++)
    {
      if (aVersion.equals(historyItems[i].getVersionId()))
        return historyItems[i].getTimestamp();
    }

    return null;
  }

  /**
   * Cache key made of the loading context, compared by identity, and the name converted to a
   * string. Two distinct name objects for the same entry therefore share one cache slot.
   */
  private class CacheKey
  {
    private NdRepositoryItemLoadingContext context;
    private String convertedName;

    CacheKey(NdRepositoryItemLoadingContext aContext, NdRepositoryEntryName aName)
      throws NdRepositoryException
    {
      context = aContext;
      NdRepository repository = aContext.getRepository();
      NdRepositoryEntryNameManager nameManager = repository.getRepositoryEntryNameManager();
      convertedName = nameManager.convertName(aName); 
    }

    public int hashCode()
    {
      return context.hashCode() + convertedName.hashCode();
    }

    public boolean equals(Object aCandidate)
    {
      try
      {
        // A candidate that is not a CacheKey fails the cast and falls through to false.
        CacheKey candidate = (CacheKey) aCandidate;
        if (context == candidate.context &&
            convertedName.equals(candidate.convertedName))
        {
          return true;
        }
      }
      catch (ClassCastException cce)
      {
        // fall through
      }

      return false;
    }
  }
}
