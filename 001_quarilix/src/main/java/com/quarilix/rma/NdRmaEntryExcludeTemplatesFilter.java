package com.quarilix.rma;

/**
  This filter excludes template files
*/
public class NdRmaEntryExcludeTemplatesFilter implements NdRmaEntryExclusionFilter
{
  /**
    Tests whether the given entry is to be excluded
    
    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry)
  {
    // Exclusion rests on runtime type alone. A null entry is not an instance of the type, so it is
    // kept.
    return (entry instanceof NdRmaTemplateFile);
  }

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if the given excluded directory is to be browsed, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory)
  {
    // Excluded template entries are never browsed into.
    return false;
  }
  
}
