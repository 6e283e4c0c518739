package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;

/**
  Directory versioning information, suitable for bulk loading the versioning
  data for the contents of a directory instance
*/
public interface NdRmaDirectoryVersioningInfos
{
  /**
    Gets the versioning status information of the directory's child files

    @return versioning status information object
  */
  public NdRepositoryVersionResultSet[] getVersioningStatusInfos() throws NdRMAException;

  /**
    Gets the versioning lock information of the directory's child files

    @return versioning lock object
  */
  public NdRepositoryEntryLockInfo[] getVersioningLockInfos() throws NdRMAException;
}
