package com.quarilix.rma;

/**
  This filter excludes deleted entries
*/
public class NdRmaEntryExcludeDeletedFilter implements NdRmaEntryExclusionFilter
{
  /**
    Tests whether the given entry is to be excluded
    
    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry)
  {
    // Starts as not excluded, so a failed deletion check leaves the entry visible.
    boolean result = false;
    try
    {
      // Any NdRMAException from this check is swallowed and the entry is kept.
      result = RmaEntryUtil.isDeleted(entry);
    }
    catch (NdRMAException exc) {}
    
    return result;
  }

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if the given excluded directory is to be browsed, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory)
  {
    // Deleted directories are never descended into.
    return false;
  }

}
