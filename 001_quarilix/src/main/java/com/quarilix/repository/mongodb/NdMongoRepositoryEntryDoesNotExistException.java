/*
 * Reports that no record matches a name in a container, using the "FileDoesNotExist" string. The
 * directory methods throw it when their parent-and-name lookup returns null.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMongoRepositoryEntryDoesNotExistException extends NdMongoRepositoryEntryException {
  /**
   * The throws clause comes from the base constructor, which calls getName on the container entry.
   */
  NdMongoRepositoryEntryDoesNotExistException(String name, NdMongoRepositoryEntry containerEntry)
      throws NdRepositoryException {
    super(NdStrings.formatOneArg("FileDoesNotExist", name), containerEntry);
  }

  NdMongoRepositoryEntryDoesNotExistException(String name, NdMongoRepositoryEntry containerEntry, Throwable cause)
      throws NdRepositoryException {
    super(NdStrings.formatOneArg("FileDoesNotExist", name), containerEntry, cause);
  }
}
