package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryVersionResultSet;

import org.netbeans.lib.cvsclient.command.status.StatusInformation;

/*
 * A version result set that also carries the branch name taken from a CVS sticky tag.
 */
class VersionBranchResultSet extends NdRepositoryVersionResultSet
{
  /**
   * Matched case-sensitively anywhere in the sticky tag; only the first occurrence counts.
   */
  private final static String BRANCH_PREFIX = "(branch:";  // $NON-NLS-1$
  private String branchName;

  /**
   * Parses the given <code>si</code> that is, this method parses and sets the 
   * optional branch information in this object by parsing the
   * given StatusInformation object.
   *
   * @param si StatusInformation object to parse branch information from and set in this VersionBranchResultSet object.
   */
  void parseBranch(StatusInformation si)
  {
    String stickyTag = si.getStickyTag();

    // A null sticky tag, or one without the branch marker, leaves any earlier branch name
    // unchanged.
    if (stickyTag != null)
    {
      int branchIndex = stickyTag.indexOf(BRANCH_PREFIX);

      if (branchIndex != -1)
      {
        // The branch name is the text before the marker, trimmed: "rel_1 (branch: 1.4.2)" gives
        // "rel_1".
        setBranchName(stickyTag.substring(0, branchIndex).trim());
      } 
      
    }
  }

  ////////////////////////////////////////////////////////
  ///////////////////// Package Private //////////////////
  ////////////////////////////////////////////////////////

  /**
   * Sets the name of the branch.
   *
   * @param branchName The name of this entry's branch
   */
  void setBranchName(String branchName)
  {
    this.branchName = branchName;
  }

  /**
   * Returns the name of the branch this entry is on.
   *
   * @return The name of the branch this entry is on.  May be null. 
   */
  String getBranchName()
  {
    return branchName;
  }
}
