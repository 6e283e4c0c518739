package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;

/**
  This interface must be implemented by an object in order for that object
  to provide versioning-related information about an RMA entry
*/

public interface NdRmaEntryVersioningInfo 
{
  /**
    Gets versioning status information for this entry

    @return NdRepositoryVersionResultSet object with status information for the given
            repository item
  */
  public NdRepositoryVersionResultSet getVersioningStatusInfo() throws NdRMAException;

  /**
    Gets lock information pertaining to a repository item that is checked out.

    @return NdRepositoryEntryLockInfo object with lock information for the given
            repository item, null if the enitity is not locked
  */
  public NdRepositoryEntryLockInfo getVersioningLockInfo() throws NdRMAException;

  /**
    Forces a refresh of version history the next time getVersioningHistory() is called.
  */
  public void refreshHistory();

  /**
    Gets the versioning history, as a chronological list of history entries.

    @return Array of NdRepositoryVersionHistory objects with the version history.  Null if not triggered,
            an array of length zero if the file has no history.
  */
  public NdRepositoryVersionHistory[] getVersioningHistory() throws NdRMAException;

}
