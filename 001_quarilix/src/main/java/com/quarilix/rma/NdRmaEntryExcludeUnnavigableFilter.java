package com.quarilix.rma;

/**
  This filter excludes entries that are neither editable files nor directories
*/
public class NdRmaEntryExcludeUnnavigableFilter implements NdRmaEntryExclusionFilter
{
  /**
    Tests whether the given entry is to be excluded
    
    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry)
  {
    // Excluded unless proven otherwise. Only editable files and directories are kept, so any other
    // kind, and null, is excluded.
    boolean result = true;
    if (entry instanceof NdRmaEditableFile)
      result = false;
    else if (entry instanceof NdRmaDirectory)
      result = false;

    return result;
  }

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if the given excluded directory is to be browsed, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory)
  {
    // This filter never excludes directories, and it never allows browsing.
    return false;
  }
}
