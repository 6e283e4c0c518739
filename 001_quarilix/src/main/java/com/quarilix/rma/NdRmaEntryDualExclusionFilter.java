package com.quarilix.rma;

/**
  This class implements a dual filter for excluding entries
*/
public class NdRmaEntryDualExclusionFilter implements NdRmaEntryExclusionFilter
{
  /** The first filter */
  private NdRmaEntryExclusionFilter firstFilter;

  /** The second filter */
  private NdRmaEntryExclusionFilter secondFilter;

  //
  //  CONSTRUCTORS
  //

  /**
    Initialize with the two filters
  */
  public NdRmaEntryDualExclusionFilter(NdRmaEntryExclusionFilter filter1,
                                       NdRmaEntryExclusionFilter filter2)
  {
    // Either filter may be null; a null slot behaves as a filter that excludes nothing and never
    // blocks browsing.
    firstFilter = filter1;
    secondFilter = filter2;
  }

  //
  //  PUBLIC METHODS
  //

  /**
    Gets the first filter

    @return the first filter
  */
  public NdRmaEntryExclusionFilter getFirstFilter()
  {
    return firstFilter;
  }

  /**
    Tests whether the given entry is to be excluded

    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry)
  {
    // Both filters are always asked, with no short cut between them, and a null filter counts as
    // not excluding. The entry is excluded when either filter excludes it.
    boolean firstResult = firstFilter!=null && firstFilter.isEntryToBeExcluded(entry);
    boolean secondResult = secondFilter!=null && secondFilter.isEntryToBeExcluded(entry);
    boolean result = firstResult || secondResult;

    return result;
  }

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if both filters (or the missing ones) allow browsing the given directory, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory)
  {
    // A null filter counts as allowing browsing. One refusing filter is enough to stop browsing
    // the directory.
    boolean firstResult = (firstFilter==null || firstFilter.isExcludedDirectoryToBeBrowsed(directory));
    boolean secondResult = (secondFilter==null || secondFilter.isExcludedDirectoryToBeBrowsed(directory));
    boolean result = firstResult && secondResult;

    return result;
  }

}
