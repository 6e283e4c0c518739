/*
 * Base exception for entry failures. It passes the message and an optional cause to
 * NdRepositoryException and keeps the container entry's name for getEntryName. Callers in the
 * directory pass the directory itself as the container.
 */
package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryException;

public class NdMongoRepositoryEntryException extends NdRepositoryException {
  private String entryName;

  NdMongoRepositoryEntryException(String msg, NdMongoRepositoryEntry containerEntry) throws NdRepositoryException {
    super(msg);
    // A null container leaves entryName null, so getEntryName returns null in that case.
    if (containerEntry != null)
      entryName = containerEntry.getName();
  }

  NdMongoRepositoryEntryException(String msg, NdMongoRepositoryEntry containerEntry, Throwable cause) throws NdRepositoryException {
    super(msg, cause);
    if (containerEntry != null)
      entryName = containerEntry.getName();
  }

  public String getEntryName() { return entryName; }
}
