// Stand-in for the ClearCase WVCM provider (a proprietary client and server that cannot be had): a
// provider over the stand-in server store in memory and copy areas in local folders.
package com.ibm.rational.stp.client.internal.cc;

import com.ibm.rational.clearcase.remote_core.rpc.ServerStore;
import com.ibm.rational.clearcase.remote_core.rpc.Session;
import com.ibm.rational.wvcm.stp.StpLocation;
import com.ibm.rational.wvcm.stp.StpProvider;

import java.io.File;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Location;
import javax.wvcm.ProviderFactory;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Version;
import javax.wvcm.VersionHistory;
import javax.wvcm.Workspace;
import javax.wvcm.WvcmException;

/**
 * The provider. Its user is the login name the callback gives when the provider first needs one.
 * Without a server URL it works on the default server store.
 */
public class CcOnlyProviderImpl implements StpProvider
{
   private final ProviderFactory.Callback callback;
   private String serverUrl;
   private String user;

   public CcOnlyProviderImpl(ProviderFactory.Callback callback)
   {
      this.callback = callback;
   }

   public void setDefaultDomain(Domain domain)
   {
   }

   public void setServerUrl(String serverUrl)
   {
      this.serverUrl = serverUrl;
   }

   ServerStore store()
   {
      return ServerStore.forServer(serverUrl);
   }

   /**
    * The login name of the provider's user, asked of the callback once.
    */
   synchronized String user()
   {
      if (user == null)
      {
         ProviderFactory.Callback.Authentication authentication =
            callback.getAuthentication(serverUrl != null ? serverUrl : "ClearCase", 0);
         user = authentication.loginName();
      }
      return user;
   }

   /**
    * The session of the provider's user.
    */
   public Object getCcrcSession()
   {
      return new Session(user());
   }

   public Location location(String string)
   {
      return new CcLocationImpl(string, StpLocation.Namespace.PNAME);
   }

   public Location rootLocation()
   {
      return new CcLocationImpl("/", StpLocation.Namespace.PNAME);
   }

   public StpLocation pathLocation(Domain domain, StpLocation.Namespace namespace, String path)
   {
      return new CcLocationImpl(path, namespace);
   }

   public StpLocation filePathLocation(Domain domain, File file)
   {
      return new CcLocationImpl(file.getAbsolutePath(), StpLocation.Namespace.PNAME);
   }

   public Workspace workspace(Location location)
   {
      return new CcWorkspaceImpl(this, loc(location));
   }

   public ControllableFolder controllableFolder(Location location)
   {
      return new CcDirectoryImpl(this, loc(location));
   }

   public ControllableResource controllableResource(Location location)
   {
      return new CcFileImpl(this, loc(location));
   }

   public Version version(Location location)
   {
      return new CcVersionImpl(this, loc(location));
   }

   public VersionHistory versionHistory(Location location)
   {
      return new CcVersionHistoryImpl(this, loc(location));
   }

   public Stream stream(Location location)
   {
      return new CcStreamImpl(this, loc(location));
   }

   public <T extends Resource> ResourceList<T> resourceList(T... resources)
   {
      ResourceList<T> list = new CcResourceListImpl<T>();
      for (int i = 0; i < resources.length; i++)
         list.add(resources[i]);
      return list;
   }

   private static CcLocationImpl loc(Location location)
   {
      if (location instanceof CcLocationImpl)
         return (CcLocationImpl) location;
      if (location == null)
         throw new WvcmException("No location", null, WvcmException.ReasonCode.NOT_FOUND);
      return new CcLocationImpl(location.string(), StpLocation.Namespace.PNAME);
   }
}
