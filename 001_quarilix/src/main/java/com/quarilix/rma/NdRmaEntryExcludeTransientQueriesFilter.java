package com.quarilix.rma;

/**
  This filter excludes uncommitted Draft queries in the user's workspace
*/
public class NdRmaEntryExcludeTransientQueriesFilter implements NdRmaEntryExclusionFilter
{
  /**
    Tests whether the given entry is to be excluded
    
    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry)
  {
    // Only transient instance files are excluded. Location, type and deletion state are not
    // consulted.
    return RmaEntryUtil.isTransientInstanceFile(entry);
  }

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if the given excluded directory is to be browsed, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory)
  {
    // Any excluded entry is never browsed into, whatever its kind.
    return false;
  }
  
}
