// Stand-in for a workspace of the ClearCase WVCM provider (a proprietary client and server that
// cannot be had): a local folder that is a copy area of the stand-in server store.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;

import java.io.IOException;
import java.util.Iterator;

import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Version;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

/**
 * A workspace. An existing folder that is read as a workspace, or one generated here, becomes a
 * copy area of the provider's server store.
 */
class CcWorkspaceImpl extends CcDirectoryImpl implements Workspace
{
   CcWorkspaceImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      super(provider, location);
   }

   /**
    * The copy area the workspace folder is, made on first use.
    */
   CopyArea area()
   {
      return file().isDirectory() ? CopyArea.register(file(), provider.store()) : null;
   }

   boolean exists()
   {
      return area() != null;
   }

   Object readLive(PropertyNameList.PropertyName<?> name)
   {
      if (name.equals(CONTROLLABLE_RESOURCE_HOME))
         return provider.controllableFolder(location);
      if (name.equals(STREAM))
         return getStream();
      if (name.equals(WORKSPACE_CHECKOUT_LIST))
         return getWorkspaceCheckoutList();
      return super.readLive(name);
   }

   /**
    * The stream set on this workspace, else the server's one line of development.
    */
   public Stream getStream() throws WvcmException
   {
      Stream stream = (Stream) lookupProperty(STREAM);
      return stream != null ? stream : provider.stream(provider.rootLocation());
   }

   public void setStream(Stream stream)
   {
      setProperty(STREAM, stream);
   }

   public ResourceList<ControllableResource> getWorkspaceCheckoutList() throws WvcmException
   {
      ResourceList<ControllableResource> checkedOut = provider.resourceList();
      CopyArea area = requireArea();
      for (ServerStore.Element element : area.getStore().getElements())
         if (area.isCheckedOutHere(element))
            checkedOut.add(element.folder ? provider.controllableFolder(provider.location(area.fileOf(element.path).getPath()))
                                          : provider.controllableResource(provider.location(area.fileOf(element.path).getPath())));
      return checkedOut;
   }

   /**
    * Checks in those of the resources that are checked out, with the comment.
    */
   public ResourceList<ControllableResource> doCheckin(ResourceList<ControllableResource> resources, String comment,
                                                      ControllableResource.CheckinFlag[] flags, Feedback feedback) throws WvcmException
   {
      ResourceList<ControllableResource> checkedIn = provider.resourceList();
      for (Iterator<ControllableResource> i = resources.iterator(); i.hasNext();)
      {
         ControllableResource resource = i.next();
         if (resource.getIsCheckedOut())
         {
            resource.setComment(comment);
            checkedIn.add(resource.doCheckin(flags, feedback));
         }
      }
      return checkedIn;
   }

   /**
    * Loads the versions into the copy area, each unless its element is checked out here; a stream
    * in the list stands for all its versions.
    */
   public Workspace doUpdate(ResourceList<Version> versions, Feedback feedback) throws WvcmException
   {
      CopyArea area = requireArea();
      try
      {
         for (Iterator i = versions.iterator(); i.hasNext();)
         {
            Object item = i.next();
            if (item instanceof Stream)
               doUpdate(((Stream) item).getProperty(CcStreamImpl.VERSION_LIST), feedback);
            else
            {
               ServerStore.Ver version = ((CcVersionImpl) item).ver();
               if (version != null)
                  area.update(version);
            }
         }
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.ABORTED);
      }
   }

   /**
    * Makes the folder and the copy area.
    */
   public Resource doCreateGeneratedResource(Feedback feedback) throws WvcmException
   {
      file().mkdirs();
      return doReadProperties(feedback);
   }
}
