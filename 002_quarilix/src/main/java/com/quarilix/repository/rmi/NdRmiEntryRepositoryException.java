package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;

/** Repository exception thrown by the RMI repository, optionally carrying the name of the
    directory entry that caused it.

 */
public class NdRmiEntryRepositoryException extends NdRepositoryException {
  NdRmiEntryRepositoryException(String text) {
    super(text);
  }

  NdRmiEntryRepositoryException(String text, Throwable orig) throws NdRepositoryException {
    super(text, orig);
  }

  /**
   * The constructors taking an entry record its name when the exception is built, so the entry
   * must not be null. The constructors without an entry leave entryName null.
   */
  NdRmiEntryRepositoryException(String text, NdRmiRepositoryEntry entry) throws NdRepositoryException {
    super(text);
    this.entryName = entry.getName();
  }

  NdRmiEntryRepositoryException(Throwable orig, NdRmiRepositoryEntry entry) throws NdRepositoryException {
    super(orig);
    this.entryName = entry.getName();
  }

  NdRmiEntryRepositoryException(String text, NdRmiRepositoryEntry entry, Throwable orig) throws NdRepositoryException {
    super(text, orig);
    this.entryName = entry.getName();
  }

  /** Gets a name of directory entry, which has caused this exception.
     */
  public String getEntryName() {
    // Null when the exception was built without an entry.
    return entryName;
  }
  private String entryName;
}
