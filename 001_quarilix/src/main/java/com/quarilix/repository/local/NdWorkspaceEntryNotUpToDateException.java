package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;

/**
* <code>NdWorkspaceEntryNotUpToDateException</code> signals that a workspace entry is not up to
* date.<p>
*/
public class NdWorkspaceEntryNotUpToDateException
  extends NdRepositoryException
  {
  private NdWorkspaceEntry workspaceEntry;



  /**
  * Creates a new exception instance for the specified workspace entry.
  *
  * @param workspaceEntry The workspace entry associated with the exception.
  */
  NdWorkspaceEntryNotUpToDateException(NdWorkspaceEntry workspaceEntry)
    {
    // No message is passed to the superclass. getMessage builds it instead.
    this.workspaceEntry = workspaceEntry;
    }



  /**
  * Returns the workspace entry associated with this exception.
  *
  * @return The workspace entry.
  */
  public NdWorkspaceEntry getWorkspaceEntry()
    {
    return workspaceEntry;
    }



  /**
   * Built on each call from the entry's current location. If the location cannot be read, a null
   * location is formatted rather than throwing from getMessage.
   */
  public String getMessage()
    {
    NdLocation location;
    try
      {
      location = workspaceEntry.getLocation();
      }
    catch (NdRepositoryException repositoryException)
      {
      location = null;
      }

    return NdStrings.getStringWithArg("NotUpToDate", location);
    }
  }
