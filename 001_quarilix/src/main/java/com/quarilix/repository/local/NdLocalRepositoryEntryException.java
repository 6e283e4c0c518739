package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryException;

/**
* Repository exception that carries the name of the workspace entry involved, if known.<p>
*/
public class NdLocalRepositoryEntryException
  extends NdRepositoryException
  {
  /**
   * Only the name is kept, not the entry itself. A null entry leaves this null.
   */
  private String entryName;



  /**
  * Creates a new <code>NdLocalRepositoryEntryException</code> with the specified message and entry.
  *
  * @param message The exception message.
  * @param entry The workspace entry associated with the exception.
  */
  NdLocalRepositoryEntryException(String message, NdAbstractWorkspaceEntry entry)
    throws NdRepositoryException
    {
    super(message);

    if (entry != null)
      entryName = entry.getName();
    }



  /**
   * Same as the two-argument constructor, but also keeps the underlying cause for chaining.
   */
  NdLocalRepositoryEntryException(String message, NdAbstractWorkspaceEntry entry, Throwable cause)
    throws NdRepositoryException
    {
    super(message, cause);

    if (entry != null)
      entryName = entry.getName();
    }



  /**
  * Returns the name of the entry associated with the exception, as returned by the entry's
  * getName() method.
  *
  * @return The entry name, or null if a workspace entry was not known.
  */
  public String getEntryName()
    {
    return entryName;
    }
  }
