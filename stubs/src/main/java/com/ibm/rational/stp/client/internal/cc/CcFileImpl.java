// Stand-in for a file of the ClearCase WVCM provider (a proprietary client and server that cannot
// be had): a file of a copy area whose element lives in the stand-in server store.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.copyarea.CopyArea;
import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.wvcm.stp.cc.CcFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Date;

import javax.wvcm.Activity;
import javax.wvcm.Configuration;
import javax.wvcm.ControllableResource;
import javax.wvcm.Feedback;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * A controllable file. Version control, checkout, checkin and uncheckout act on its element in
 * the copy area that holds the file, for the provider's user.
 */
class CcFileImpl extends CcResourceImpl implements CcFile, ControllableResource
{
   CcFileImpl(CcOnlyProviderImpl provider, CcLocationImpl location)
   {
      super(provider, location);
   }

   String kind()
   {
      return "file";
   }

   File file()
   {
      return location.getFile();
   }

   CopyArea area()
   {
      return CopyArea.find(file());
   }

   ServerStore.Element element()
   {
      CopyArea area = area();
      return area != null ? area.element(file()) : null;
   }

   boolean exists()
   {
      return file().exists();
   }

   /**
    * A name of a copy area is read there even when nothing is loaded at it: as its element in the
    * store, or, when it is no element, as a name not under version control with no versions.
    */
   public Resource doReadProperties(Feedback feedback) throws WvcmException
   {
      return area() != null ? this : super.doReadProperties(feedback);
   }

   Object readLive(PropertyNameList.PropertyName<?> name)
   {
      if (name.equals(CHECKED_IN))
         return getCheckedIn();
      if (name.equals(CHECKED_OUT))
         return getCheckedOut();
      if (name.equals(IS_CHECKED_OUT))
         return Boolean.valueOf(getIsCheckedOut());
      if (name.equals(IS_VERSION_CONTROLLABLE))
         return Boolean.valueOf(getIsVersionControllable());
      if (name.equals(IS_VERSION_CONTROLLED))
         return Boolean.valueOf(getIsVersionControlled());
      if (name.equals(VERSION_HISTORY))
         return getVersionHistory();
      if (name.equals(WORKSPACE))
         return getWorkspace();
      return super.readLive(name);
   }

   /**
    * The copy area of the file, or a not-found failure when it is in none.
    */
   CopyArea requireArea()
   {
      CopyArea area = area();
      if (area == null)
         throw new WvcmException("Not in a workspace: " + location, this, WvcmException.ReasonCode.NOT_FOUND);
      return area;
   }

   WvcmException failed(IOException e, WvcmException.ReasonCode reasonCode)
   {
      return new WvcmException(e.getMessage(), this, reasonCode, e);
   }

   CcVersionImpl versionProxy(ServerStore.Ver version)
   {
      return new CcVersionImpl(provider, new CcLocationImpl(location.string() + "@@" + version.getName(), location.getNamespace()));
   }

   public File getClientPath() throws WvcmException
   {
      return file();
   }

   public File clientResourceFile() throws WvcmException
   {
      return file();
   }

   public boolean getIsVersionControlled() throws WvcmException
   {
      return element() != null;
   }

   public boolean getIsVersionControllable() throws WvcmException
   {
      return area() != null && exists();
   }

   public boolean getIsCheckedOut() throws WvcmException
   {
      CopyArea area = area();
      return area != null && area.isCheckedOutHere(area.element(file()));
   }

   /**
    * A checked-out file always reads as reserved in this stub, and setReserved below throws;
    * ClearCase itself also has unreserved checkouts, so there a checked-out file can read as not
    * reserved.
    */
   public boolean getReserved() throws WvcmException
   {
      return getIsCheckedOut();
   }

   public void setReserved(boolean reserved)
   {
      throw unsupported("setReserved");
   }

   /**
    * The version loaded in the copy area, when the file is checked in.
    */
   public Version getCheckedIn() throws WvcmException
   {
      CopyArea area = area();
      ServerStore.Element element = area != null ? area.element(file()) : null;
      return element != null && !area.isCheckedOutHere(element) ? versionProxy(area.loadedVersion(element)) : null;
   }

   /**
    * The version the checkout started from, when the file is checked out.
    */
   public Version getCheckedOut() throws WvcmException
   {
      CopyArea area = area();
      ServerStore.Element element = area != null ? area.element(file()) : null;
      return element != null && area.isCheckedOutHere(element) ? versionProxy(area.loadedVersion(element)) : null;
   }

   public VersionHistory getVersionHistory() throws WvcmException
   {
      return new CcVersionHistoryImpl(provider, new CcLocationImpl(location.string() + "@@", location.getNamespace()));
   }

   public Workspace getWorkspace() throws WvcmException
   {
      CopyArea area = area();
      return area != null ? provider.workspace(provider.location(area.getRoot().getPath())) : null;
   }

   public WorkspaceProvider workspaceProvider()
   {
      return provider;
   }

   /**
    * The folder holding the file, or the workspace when the file is at the top of its copy area.
    */
   public ResourceList<Folder> getParentList() throws WvcmException
   {
      ResourceList<Folder> parents = provider.resourceList();
      Location parent = location.parent();
      if (parent == null)
         return parents;
      CopyArea area = area();
      if (area != null && area.getRoot().equals(file().getAbsoluteFile().getParentFile()))
         parents.add(provider.workspace(parent));
      else
         parents.add(provider.controllableFolder(parent));
      return parents;
   }

   public String getComment() throws WvcmException
   {
      String comment = super.getComment();
      if (comment != null)
         return comment;
      CopyArea area = area();
      ServerStore.Element element = area != null ? area.element(file()) : null;
      return element != null ? area.loadedVersion(element).comment : null;
   }

   /**
    * The user holding the checkout, else the creator of the element.
    */
   public String getCreatorDisplayName() throws WvcmException
   {
      ServerStore.Element element = element();
      if (element == null)
         return null;
      return element.isCheckedOut() ? element.getCheckoutUser() : element.getVersion(1).user;
   }

   public Date getCreationDate() throws WvcmException
   {
      ServerStore.Element element = element();
      return element != null ? element.getVersion(1).date : getLastModified();
   }

   public Date getLastModified() throws WvcmException
   {
      return new Date(file().lastModified());
   }

   public long getContentLength() throws WvcmException
   {
      return file().length();
   }

   /**
    * A digest of the file's content; none for a folder.
    */
   public String getContentIdentifier() throws WvcmException
   {
      try
      {
         return file().isFile() ? digest(Files.readAllBytes(file().toPath())) : null;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.NOT_FOUND);
      }
   }

   static String digest(byte[] content)
   {
      try
      {
         byte[] hash = MessageDigest.getInstance("SHA-1").digest(content);
         StringBuffer hex = new StringBuffer();
         for (int i = 0; i < hash.length; i++)
            hex.append(Integer.toHexString((hash[i] & 0xff) | 0x100).substring(1));
         return hex.toString();
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
         throw new IllegalStateException(e);
      }
   }

   public ControllableResource doVersionControl(Feedback feedback) throws WvcmException
   {
      try
      {
         requireArea().versionControl(file(), provider.user(), super.getComment());
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_CREATE_AT_THIS_LOCATION);
      }
   }

   public ControllableResource doCheckout(CheckoutFlag[] flags, Feedback feedback) throws WvcmException
   {
      try
      {
         requireArea().checkout(file(), provider.user());
         file().setWritable(true);
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION);
      }
   }

   public ControllableResource doCheckin(CheckinFlag[] flags, Feedback feedback) throws WvcmException
   {
      try
      {
         requireArea().checkin(file(), provider.user(), super.getComment());
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION);
      }
   }

   public ControllableResource doUncheckout(Feedback feedback) throws WvcmException
   {
      try
      {
         requireArea().uncheckout(file());
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION);
      }
   }

   /**
    * Loads the latest version of the element unless it is checked out here.
    */
   public CcFile doRefresh(RefreshFlag[] flags, Feedback feedback) throws WvcmException
   {
      try
      {
         ServerStore.Element element = element();
         if (element != null)
            requireArea().update(element.getLatest());
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.ABORTED);
      }
   }

   /**
    * Makes an empty file; it fails when something is there.
    */
   public ControllableResource doCreateResource(Feedback feedback) throws WvcmException
   {
      try
      {
         file().getAbsoluteFile().getParentFile().mkdirs();
         if (!file().createNewFile())
            throw new IOException("Already exists: " + location);
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_CREATE_AT_THIS_LOCATION);
      }
   }

   public Resource doReadContent(OutputStream content, Feedback feedback) throws WvcmException
   {
      try
      {
         Files.copy(file().toPath(), content);
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.NOT_FOUND);
      }
   }

   public Resource doWriteContent(InputStream content, String contentIdentifier, Feedback feedback) throws WvcmException
   {
      try
      {
         file().getAbsoluteFile().getParentFile().mkdirs();
         Files.copy(content, file().toPath(), StandardCopyOption.REPLACE_EXISTING);
         return this;
      }
      catch (IOException e)
      {
         throw failed(e, WvcmException.ReasonCode.CANNOT_MODIFY_VERSION);
      }
   }

   public ControllableResource doAddLabel(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doAddLabel");
   }

   public ControllableResource doSetLabel(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doSetLabel");
   }

   public ControllableResource doRemoveLabel(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doRemoveLabel");
   }

   public Version doReadLabelledVersionProperties(String label, Feedback feedback) throws WvcmException
   {
      throw unsupported("doReadLabelledVersionProperties");
   }

   public ControllableResource doCreateVersionControlledResource(Version version, Feedback feedback) throws WvcmException
   {
      throw unsupported("doCreateVersionControlledResource");
   }

   public Activity getActivity() throws WvcmException
   {
      throw unsupported("getActivity");
   }

   public void setActivity(Activity activity)
   {
      throw unsupported("setActivity");
   }

   public Configuration getConfiguration() throws WvcmException
   {
      throw unsupported("getConfiguration");
   }

   public ResourceList<Version> getAutoMergeList() throws WvcmException
   {
      throw unsupported("getAutoMergeList");
   }

   public void setAutoMergeList(ResourceList<Version> autoMergeList)
   {
      throw unsupported("setAutoMergeList");
   }

   public ResourceList<Version> getMergeList() throws WvcmException
   {
      throw unsupported("getMergeList");
   }

   public void setMergeList(ResourceList<Version> mergeList)
   {
      throw unsupported("setMergeList");
   }

   public ResourceList<Version> getPredecessorList() throws WvcmException
   {
      throw unsupported("getPredecessorList");
   }

   public void setPredecessorList(ResourceList<Version> predecessorList)
   {
      throw unsupported("setPredecessorList");
   }
}
