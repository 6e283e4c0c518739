// Stand-in for a folder of the ClearCase WVCM provider (a proprietary client and server that
// cannot be had): a folder of a copy area.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.wvcm.Baseline;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.WvcmException;

/**
 * A controllable folder: its children are the files and folders in it.
 */
class CcDirectoryImpl extends CcFileImpl implements ControllableFolder
{
   CcDirectoryImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      super(provider, location);
   }

   boolean exists()
   {
      return file().isDirectory();
   }

   Object readLive(PropertyNameList.PropertyName<?> name)
   {
      if (name.equals(CHILD_LIST))
         return getChildList();
      if (name.equals(CHILD_MAP))
         return getChildMap();
      return super.readLive(name);
   }

   public ResourceList<Resource> getChildList() throws WvcmException
   {
      ResourceList<Resource> children = provider.resourceList();
      children.addAll(getChildMap().values());
      return children;
   }

   public Map<String, Resource> getChildMap() throws WvcmException
   {
      Map<String, Resource> children = new LinkedHashMap<String, Resource>();
      String[] names = file().list();
      if (names == null)
         throw notFound();
      Arrays.sort(names);
      for (int i = 0; i < names.length; i++)
      {
         if (new File(file(), names[i]).isDirectory())
            children.put(names[i], provider.controllableFolder(location.child(names[i])));
         else
            children.put(names[i], provider.controllableResource(location.child(names[i])));
      }
      return children;
   }

   /**
    * Removes the child from the folder, and its element when it has one.
    */
   public Folder doUnbindChild(String bindingName, Feedback feedback) throws WvcmException
   {
      File child = new File(file(), bindingName);
      CopyArea area = area();
      try
      {
         if (area != null)
            area.unbind(child, provider.user());
         else if (!child.delete())
            throw new IOException("Could not remove " + child);
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION);
      }
   }

   /**
    * Makes the folder; it fails when something is there.
    */
   public ControllableResource doCreateResource(Feedback feedback) throws WvcmException
   {
      if (file().exists() || !file().mkdirs())
         throw new WvcmException("Cannot create " + location, this, WvcmException.ReasonCode.CANNOT_CREATE_AT_THIS_LOCATION);
      return this;
   }

   public Folder doBindChild(String bindingName, Resource resource, BindFlag[] flags, Feedback feedback) throws WvcmException
   {
      throw unsupported("doBindChild");
   }

   public Folder doRebindChild(String bindingName, Folder sourceFolder, String sourceBindingName, RebindFlag[] flags, Feedback feedback) throws WvcmException
   {
      // Moving or renaming a child throws here, though ClearCase itself can move and rename
      // elements.
      throw unsupported("doRebindChild");
   }

   public Folder doRebindAll(String bindingName, Resource resource, RebindFlag[] flags, Feedback feedback) throws WvcmException
   {
      throw unsupported("doRebindAll");
   }

   public ResourceList.ResponseIterator<Resource> doReadMemberList(boolean deep, Feedback feedback) throws WvcmException
   {
      throw unsupported("doReadMemberList");
   }

   public ControllableFolder doBaselineControl(Feedback feedback) throws WvcmException
   {
      throw unsupported("doBaselineControl");
   }

   public ControllableFolder doCreateBaselineControlledFolder(Baseline baseline, Feedback feedback) throws WvcmException
   {
      throw unsupported("doCreateBaselineControlledFolder");
   }

   public boolean getIsBaselineControllable() throws WvcmException
   {
      return false;
   }

   public boolean getIsBaselineControlled() throws WvcmException
   {
      return false;
   }

   public Configuration getRootFolderOf() throws WvcmException
   {
      throw unsupported("getRootFolderOf");
   }
}
