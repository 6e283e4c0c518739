/*
 * Holds a fixed workspace connection and an ordered list of update records that admin extensions
 * append to. getUpdateInfos returns the records in insertion order, or an empty array if none were
 * added.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.util.NdArrayList;

public class WorkspaceAdminContext implements NdRomAdminExtensionContext
{
   private final NdWorkspaceConnection connection;
   private final NdArrayList updateInfos;
   
   public WorkspaceAdminContext (NdWorkspaceConnection connection)
   {
      this.connection = connection;
      this.updateInfos = new NdArrayList();
   }
   
   /*
    * @see com.quarilix.template.repository.admin.extensions.NdRomAdminExtensionContext#getWorkspaceConnection()
    */
   public NdWorkspaceConnection getWorkspaceConnection()
   {
      return this.connection;
   }
   
   public void addUpdateInfo (NdEntryUpdateInfo updateInfo)
   {
      this.updateInfos.addElement (updateInfo);
   }
   
   public NdEntryUpdateInfo [] getUpdateInfos()
   {
      // A new array is built on every call, so callers who change it do not affect the stored
      // list.
      NdEntryUpdateInfo [] entryUpdateInfos = new NdEntryUpdateInfo [this.updateInfos.size()];
      this.updateInfos.copyInto (entryUpdateInfos);
      
      return entryUpdateInfos;
   }
}
