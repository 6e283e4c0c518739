package com.quarilix.rma;

/**
  This interface must be implemented by any filters that specify which entries
  to exclude
*/

public interface NdRmaEntryExclusionFilter
{

  /**
    Tests whether the given entry is to be excluded
    
    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry);

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if the given excluded directory is to be browsed, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory);

}
