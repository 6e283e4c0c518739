/*
 * Maps repository locations onto physical files and wraps each file in a WVCM controllable proxy.
 * convertLocationToPhysicalResource resolves the location to a file, createFileProxy turns
 * WvcmException into NdRepositoryException, and createProxy asks NdWvcmSupport for a provider on
 * every call and then picks a folder or a resource proxy. The location handed to the provider
 * comes from fileToLocation, which goes through pathToLocation with the file's absolute path;
 * subclasses can override either one to change how files are addressed.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.scm.NdScmServerConnection;

import java.io.File;

import javax.wvcm.Location;
import javax.wvcm.Resource;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * A file based implementation that creates proxies for physical files.
 */
public class NdFileWvcmVersioningSystemVersionManager
   extends NdWvcmVersioningSystemVersionManager
{

   /**
    * Constructor
    *
    * @param connection
    * @exception NdRepositoryException
    */
   public NdFileWvcmVersioningSystemVersionManager(NdScmServerConnection connection) throws NdRepositoryException
   {
      super(connection);
   }

   public Object convertLocationToPhysicalResource(NdLocation location) throws NdRepositoryException
   {
      // convertLocationToFile comes from the superclass; this method only adds the proxy wrapping.
      return createFileProxy(convertLocationToFile(location));
   }

   protected Resource createFileProxy(File file) throws NdRepositoryException
   {
      try
      {
         return createProxy(file);
      }
      catch (WvcmException wvcme)
      {
         throw new NdRepositoryException(wvcme);
      }
   }

   protected Resource createProxy(File file) throws WvcmException
   {
      Object proxy = null;
      WorkspaceProvider provider = createWorkspaceProvider(getConnection());
      // isDirectory is false for a file that does not exist, so such paths get a
      // controllableResource proxy rather than a folder proxy.
      if (file.isDirectory())
         proxy = provider.controllableFolder(fileToLocation(provider, file));
      else
         proxy = provider.controllableResource(fileToLocation(provider, file));
      return (Resource) proxy;
   }

   protected Location pathToLocation(WorkspaceProvider provider, String path) throws WvcmException
   {
      String temp = path;
      return provider.rootLocation();
   }

   protected Location fileToLocation(WorkspaceProvider provider, File file) throws WvcmException
   {
      // Passes the absolute path so that relative files do not depend on how the provider would
      // resolve them.
      return pathToLocation(provider, file.getAbsolutePath());
   }

   protected WorkspaceProvider createWorkspaceProvider(NdScmServerConnection connection) throws WvcmException
   {
      return NdWvcmSupport.getWorkspaceProvider(connection);
   }

}
