package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

import java.util.Vector;

/**
  This filter excludes entries at the indicated paths
*/
public class NdRmaEntryExcludedPathsFilter implements NdRmaEntryExclusionFilter
{
  //
  //  DATA MEMBERS
  //

  /** Excluded paths, as a vector of strings that represent absolute locations */
  private Vector excludedPaths;

  //
  //  CONSTRUCTORS
  //

  /**
    Initialize with the given excluded paths, as a set of strings
    representing absolute locations
  */
  public NdRmaEntryExcludedPathsFilter(Vector excludedPaths)
  {
    // A null vector becomes an empty one. The filter then excludes nothing, and the loop needs no
    // null check.
    if (excludedPaths==null)
      excludedPaths = new Vector();

    // The caller's vector is held by reference, so later changes to it change what is excluded.
    this.excludedPaths = excludedPaths;
  }

  //
  //  PUBLIC METHODS
  //

  /**
    Tests whether the given location is contained within any of the
    excluded paths

    @param location location to test
    @return true if the given location is contained within any of the excluded paths
  */
  public boolean isLocationToBeExcluded(NdLocation location)
  {
    // A null location is never excluded.
    if (location==null)
      return false;

    //  Convert the location to a string
    String locString = location.toString();

    //  Loop through all excluded paths
    for(int i=0; i<excludedPaths.size(); i++)
    {
      // Every element must be a String, or the cast throws ClassCastException. Example: "/a/b"
      // excludes "/a/b" and "/a/b/c" but not "/a/bc", because the prefix test appends "/".
      String anExcludedPath = (String)excludedPaths.elementAt(i);

      //  Does it match the current path?
      if (locString.equals(anExcludedPath))
        return true;

      //  Is it located within the current path?
      if (locString.startsWith(anExcludedPath+"/"))
        return true;
    }

    //  Still here?  That means there was no match
    return false;
  }

  /**
    Tests whether the given entry is to be excluded
    
    @param entry entry to test
    @return true if the given entry is to be excluded, false otherwise
  */
  public boolean isEntryToBeExcluded(NdRmaEntry entry)
  {
    // Transient instance files are kept wherever they are located.
    if (RmaEntryUtil.isTransientInstanceFile(entry))
      return false;
    
    // All other entries are judged solely on the string form of their location.
    return isLocationToBeExcluded(entry.getLocation());
  }

  /**
    Tests whether the given excluded directory is still to be browsed

    @param directory directory to test
    @return true if the given excluded directory is to be browsed, false otherwise
  */
  public boolean isExcludedDirectoryToBeBrowsed(NdRmaDirectory directory)
  {
    //  Do not browse
    return false;
  }
}
