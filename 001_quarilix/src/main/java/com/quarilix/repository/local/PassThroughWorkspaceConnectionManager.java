package com.quarilix.repository.local;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;

/**
 * An NdWorkspaceConnectionManager that always assumes that the provided NdWorkspaceConnection is both
 * used for storing the actual data and also for providing the NdWorkspace implementation.
 */ 
class PassThroughWorkspaceConnectionManager implements NdWorkspaceConnectionManager
{
  /**
   * Every connection serves as its own storage and implementation connection. Nothing is mapped,
   * and a null connection comes back as null.
   */
  public boolean isStorageWorkspaceConnection(NdWorkspaceConnection connection)
  {
    return true;
  }

  public NdWorkspaceConnection getStorageWorkspaceConnection(NdWorkspaceConnection connection)
  {
    return connection;
  }

  public NdWorkspaceConnection getImplementationWorkspaceConnection(NdWorkspaceConnection connection)
  {
    return connection;
  }
}
