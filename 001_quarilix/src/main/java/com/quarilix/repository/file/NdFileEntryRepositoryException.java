package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Like NdRepositoryException except that it includes the
 * entry name from a versionable repository entry object.
 */
public class NdFileEntryRepositoryException extends NdRepositoryException
{
  private String entryName;

  /**
   * Constructs a NdFileEntryRepositoryException object from
   * a text message only
   * @param message  the associated text message
   * @param entry the object for which the problem occurred.
   */
  NdFileEntryRepositoryException(String message,
    NdFileRepositoryEntry entry) throws NdRepositoryException
  {
    super(message);
    // A null entry is allowed and leaves entryName null.
    if (entry != null)
    {
      this.entryName = entry.getName();
    }
  }

  /**
   * Constructs a NdFileEntryRepositoryException object from
   * a text message and a throwable exception object
   * @param message  the associated text message
   * @param entry the object for which the problem occurred
   * @param cause  the underlying cause
   */
  NdFileEntryRepositoryException(String message,
    NdFileRepositoryEntry entry,
    Throwable cause
  ) throws NdRepositoryException
  {
    super(message, cause);
    // A null entry is allowed and leaves entryName null.
    if (entry != null)
    {
      this.entryName = entry.getName();
    }
  }

  /**
   * Gets the name of the entry object that generated this exception object.
   * @return String  the name of the entry object that caused this exception
   */
  public String getEntryName()
  {
      // Null when the exception was built without an entry.
      return this.entryName;
  }
}
