// Stand-in for a version of the ClearCase WVCM provider (a proprietary client and server that
// cannot be had): a version of an element of the stand-in server store.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Activity;
import javax.wvcm.Baseline;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * A version, at "file@@/main/N" for a file of a copy area, or at "/element-path@@/main/N" when
 * named on the server.
 */
class CcVersionImpl extends CcResourceImpl implements Version
{
   CcVersionImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      super(provider, location);
   }

   String kind()
   {
      return "version";
   }

   /**
    * The element the location names: through the copy area holding its file, else by its path on
    * the server.
    */
   ServerStore.Element element()
   {
      CopyArea area = CopyArea.find(location.getFile());
      if (area != null)
         return area.element(location.getFile());
      String path = location.string();
      int versionMark = path.indexOf("@@");
      if (versionMark < 0)
         return null;
      path = path.substring(0, versionMark);
      return provider.store().lookup(path.startsWith("/") ? path.substring(1) : path);
   }

   ServerStore.Ver ver()
   {
      ServerStore.Element element = element();
      String name = location.versionName();
      if (element == null || name == null || !name.startsWith("/main/"))
         return null;
      try
      {
         return element.getVersion(Integer.parseInt(name.substring("/main/".length())));
      }
      catch (NumberFormatException e)
      {
         return null;
      }
   }

   boolean exists()
   {
      return ver() != null;
   }

   ServerStore.Ver requireVer()
   {
      ServerStore.Ver version = ver();
      if (version == null)
         throw notFound();
      return version;
   }

   private CcVersionImpl sibling(ServerStore.Ver version)
   {
      String path = location.string();
      return new CcVersionImpl(provider, new CcLocationImpl(path.substring(0, path.indexOf("@@") + 2) + version.getName(), location.getNamespace()));
   }

   Object readLive(PropertyNameList.PropertyName<?> name)
   {
      if (name.equals(VERSION_NAME))
         return getVersionName();
      if (name.equals(CHECKOUT_LIST))
         return getCheckoutList();
      if (name.equals(SUCCESSOR_LIST))
         return getSuccessorList();
      if (name.equals(ControllableResource.VERSION_HISTORY))
         return getVersionHistory();
      if (name.equals(Folder.CHILD_MAP))
         return getChildMap();
      return super.readLive(name);
   }

   public String getVersionName() throws WvcmException
   {
      return location.versionName();
   }

   public String getComment() throws WvcmException
   {
      String comment = super.getComment();
      return comment != null ? comment : requireVer().comment;
   }

   public String getCreatorDisplayName() throws WvcmException
   {
      return requireVer().user;
   }

   public Date getCreationDate() throws WvcmException
   {
      return requireVer().date;
   }

   public Date getLastModified() throws WvcmException
   {
      return requireVer().date;
   }

   public String getContentIdentifier() throws WvcmException
   {
      ServerStore.Ver version = requireVer();
      return version.content != null ? CcFileImpl.digest(version.content) : null;
   }

   /**
    * For a folder version, the names of the elements it binds.
    */
   Map<String, Resource> getChildMap() throws WvcmException
   {
      ServerStore.Ver version = requireVer();
      Map<String, Resource> children = new LinkedHashMap<String, Resource>();
      if (version.children != null)
         for (String child : version.children)
            children.put(child, provider.controllableResource(provider.location(location.getFile().getPath()).child(child)));
      return children;
   }

   public ResourceList<Version> getSuccessorList() throws WvcmException
   {
      ServerStore.Ver version = requireVer();
      ResourceList<Version> successors = provider.resourceList();
      ServerStore.Ver next = version.element.getVersion(version.number + 1);
      if (next != null)
         successors.add(sibling(next));
      return successors;
   }

   public ResourceList<Version> getPredecessorList() throws WvcmException
   {
      ServerStore.Ver version = requireVer();
      ResourceList<Version> predecessors = provider.resourceList();
      ServerStore.Ver previous = version.element.getVersion(version.number - 1);
      if (previous != null)
         predecessors.add(sibling(previous));
      return predecessors;
   }

   /**
    * The checked-out file when its checkout started from this version.
    */
   public ResourceList<ControllableResource> getCheckoutList() throws WvcmException
   {
      ServerStore.Ver version = requireVer();
      ResourceList<ControllableResource> checkouts = provider.resourceList();
      CopyArea area = (CopyArea) version.element.getCheckoutArea();
      if (area != null && area.loadedVersion(version.element) == version)
         checkouts.add(provider.controllableResource(provider.location(area.fileOf(version.element.path).getPath())));
      return checkouts;
   }

   public VersionHistory getVersionHistory() throws WvcmException
   {
      String path = location.string();
      return new CcVersionHistoryImpl(provider, new CcLocationImpl(path.substring(0, path.indexOf("@@") + 2), location.getNamespace()));
   }

   /**
    * The version history that holds the version.
    */
   public ResourceList<Folder> getParentList() throws WvcmException
   {
      ResourceList<Folder> parents = provider.resourceList();
      parents.add(getVersionHistory());
      return parents;
   }

   public Resource doReadContent(OutputStream content, Feedback feedback) throws WvcmException
   {
      ServerStore.Ver version = requireVer();
      if (version.content == null)
         throw unsupported("doReadContent of a folder version");
      try
      {
         content.write(version.content);
         return this;
      }
      catch (IOException e)
      {
         throw new WvcmException(e.getMessage(), this, WvcmException.ReasonCode.ABORTED, e);
      }
   }

   public WorkspaceProvider workspaceProvider()
   {
      return provider;
   }

   public Version doAddLabel(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doAddLabel");
   }

   public Version doSetLabel(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doSetLabel");
   }

   public Version doRemoveLabel(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doRemoveLabel");
   }

   public List<String> getLabelNameList() throws WvcmException
   {
      throw unsupported("getLabelNameList");
   }

   public Activity getActivity() throws WvcmException
   {
      throw unsupported("getActivity");
   }

   public void setActivity(Activity activity)
   {
      throw unsupported("setActivity");
   }

   public Fork getCheckinFork() throws WvcmException
   {
      throw unsupported("getCheckinFork");
   }

   public void setCheckinFork(Fork fork)
   {
      throw unsupported("setCheckinFork");
   }

   public Fork getCheckoutFork() throws WvcmException
   {
      throw unsupported("getCheckoutFork");
   }

   public void setCheckoutFork(Fork fork)
   {
      throw unsupported("setCheckoutFork");
   }

   public ResourceList<Baseline> getInBaselineList() throws WvcmException
   {
      throw unsupported("getInBaselineList");
   }

   public ResourceList<Workspace> getInWorkspaceList() throws WvcmException
   {
      throw unsupported("getInWorkspaceList");
   }
}
