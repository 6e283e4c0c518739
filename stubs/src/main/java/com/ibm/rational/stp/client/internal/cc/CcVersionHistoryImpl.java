// Stand-in for a version history of the ClearCase WVCM provider (a proprietary client and server
// that cannot be had): the versions of an element of the stand-in server store.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.wvcm.Activity;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * The version history at "file@@": a folder of the element's versions, oldest first.
 */
class CcVersionHistoryImpl extends CcResourceImpl implements VersionHistory
{
   CcVersionHistoryImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      super(provider, location);
   }

   String kind()
   {
      return "history";
   }

   private CcVersionImpl version(ServerStore.Ver version)
   {
      return new CcVersionImpl(provider, new CcLocationImpl(location.string() + version.getName(), location.getNamespace()));
   }

   ServerStore.Element element()
   {
      return new CcVersionImpl(provider, location).element();
   }

   boolean exists()
   {
      return element() != null;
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
      ServerStore.Element element = element();
      if (element == null)
         throw notFound();
      Map<String, Resource> versions = new LinkedHashMap<String, Resource>();
      for (ServerStore.Ver version : element.getVersions())
         versions.put(version.getName(), version(version));
      return versions;
   }

   public Version getRootVersion() throws WvcmException
   {
      ServerStore.Element element = element();
      if (element == null)
         throw notFound();
      return version(element.getVersion(1));
   }

   /**
    * The latest version, none for a name that is no element; the store has one line of
    * development, which every activity follows.
    */
   public Version doLatestActivityVersionReport(Activity activity, Feedback feedback) throws WvcmException
   {
      ServerStore.Element element = element();
      return element != null ? version(element.getLatest()) : null;
   }

   public WorkspaceProvider workspaceProvider()
   {
      return provider;
   }

   public Folder doBindChild(String bindingName, Resource resource, BindFlag[] flags, Feedback feedback) throws WvcmException
   {
      throw unsupported("doBindChild");
   }

   public Folder doRebindChild(String bindingName, Folder sourceFolder, String sourceBindingName, RebindFlag[] flags, Feedback feedback) throws WvcmException
   {
      throw unsupported("doRebindChild");
   }

   public Folder doRebindAll(String bindingName, Resource resource, RebindFlag[] flags, Feedback feedback) throws WvcmException
   {
      throw unsupported("doRebindAll");
   }

   public Folder doUnbindChild(String bindingName, Feedback feedback) throws WvcmException
   {
      throw unsupported("doUnbindChild");
   }

   public ResourceList.ResponseIterator<Resource> doReadMemberList(boolean deep, Feedback feedback) throws WvcmException
   {
      throw unsupported("doReadMemberList");
   }
}
