/*
 * Reports that an entry name is already taken in a container. The message comes from the
 * "FileAlreadyExists" string with that name, and the container entry is handed to the base
 * exception.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMongoRepositoryEntryAlreadyExistsException extends NdMongoRepositoryEntryException {
  /**
   * This declares NdRepositoryException because the base constructor reads the container's name
   * through getName, which declares it.
   */
  NdMongoRepositoryEntryAlreadyExistsException(String name, NdMongoRepositoryEntry containerEntry)
      throws NdRepositoryException {
    super(NdStrings.formatOneArg("FileAlreadyExists", name), containerEntry);
  }

  NdMongoRepositoryEntryAlreadyExistsException(String name, NdMongoRepositoryEntry containerEntry, Throwable cause)
      throws NdRepositoryException {
    super(NdStrings.formatOneArg("FileAlreadyExists", name), containerEntry, cause);
  }

}
