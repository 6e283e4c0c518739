/*
 * Represents a repository item that has no known schema element. It is listed under its storage
 * name and reports no loaded content and no management properties. Every load, write, create,
 * persist or property swap becomes an NdRomException naming its location. Reverting does nothing
 * because there is never content to revert.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;

/**
 * Project item for a repository item whose schema element is unknown. It shows up in its
 * directory under its storage name, but its content can be neither loaded nor written.
 */
class UnsupportedPromItem extends PromItemBase
{
   UnsupportedPromItem(NdRomItem romItem, NdPromDirectory parentDirectory, NdPromProject project)
   {
      super(romItem, parentDirectory, project);
   }

   /**
    * Always null, since loadStorageContent never succeeds for this item.
    */
   protected NdPromItemStorageContent getLoadedStorageContent()
   {
      return null;
   }

   protected String computeDisplayName()
   {
      return getStorageName();
   }

   protected NdPromItemStorageContent loadStorageContent(NdLocation loc, NdWorkspaceItemLoadingContext loadingContext)
      throws NdRomException
   {
      throw unsupported();
   }

   public void setItemStorageContent(NdPromItemStorageContent isc) throws NdRomException
   {
      throw unsupported();
   }

   protected NdRomItem createRomEntry(String name, NdRepositoryEntryAttribute[] attributes) throws NdRomException
   {
      throw unsupported();
   }

   protected void persistEntry(boolean isNew) throws NdRomException
   {
      throw unsupported();
   }

   protected void revertContent()
   {
   }

   protected NdInstantiation createManagementProperties()
   {
      return null;
   }

   protected void onManagementPropertiesSwap(NdInstantiation managementProperties, NdInstantiation oldProperties)
      throws NdRomException
   {
      throw unsupported();
   }

   /**
    * Returns the exception instead of throwing it, so callers can write throw unsupported() and
    * the compiler sees that those methods end there. The message is the UnsupportedItem string
    * formatted with the item's location.
    */
   private NdRomException unsupported()
   {
      return new NdRomException(NdStrings.formatString("UnsupportedItem", getLocation()));
   }
}
