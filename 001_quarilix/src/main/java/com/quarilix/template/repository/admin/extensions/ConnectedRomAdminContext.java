/*
 * Gives admin extensions a context built from a ROM connection manager. The manager's repository
 * connection is cast to a workspace connection and passed to the base workspace context. The
 * manager itself is kept so extensions can reach it later.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.template.repository.NdRomConnectionManager;

public class ConnectedRomAdminContext extends WorkspaceAdminContext implements NdConnectedRomAdminExtensionContext
{
   private final NdRomConnectionManager romConnectionManager;
   
   public ConnectedRomAdminContext (NdRomConnectionManager romConnectionManager)
   {
      // The cast throws ClassCastException when the repository connection is not a workspace
      // connection.
      super ((NdWorkspaceConnection) romConnectionManager.getConnectionContext().getRepositoryConnection());
      this.romConnectionManager = romConnectionManager;
   }
   
   /*
    * @see com.quarilix.template.repository.admin.extensions.NdConnectedRomAdminExtensionContext#getRomConnectionManager()
    */
   public final NdRomConnectionManager getRomConnectionManager()
   {
      return this.romConnectionManager;
   }
}
