/*
 * Gives a file-system SCM admin access to WVCM workspaces through a provider that NdWvcmSupport
 * obtains for a server connection, and builds workspace proxies from that provider. A caller first
 * gets a provider with getWorkspaceProvider, then passes it to one of the createWorkspaceProxy
 * overloads, addressing the workspace either by path components plus a name or by one
 * provider-parsed path string. getPathComponents turns a file path into the component array the
 * first overload takes. Any WvcmException raised while building a proxy is rethrown as
 * NdRepositoryException.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.scm.NdFileScmVersionSystemAdmin;
import com.quarilix.repository.scm.NdScmServerConnection;

import java.io.File;
import java.util.Vector;

import javax.wvcm.Location;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * A file system based implementation of administrative methods - these
 * require a provider to be set up.
 */
public class NdFileWvcmVersionSystemAdmin
   extends NdFileScmVersionSystemAdmin
{

   /**
    * Creating a workspace is not supported.
    */
   public File createFileWorkspace(File file, NdVersioningRepositoryConnection connection) throws NdRepositoryException
   {
      // Fails on every call, so file workspaces can only be reached as proxies through a provider.
      throw new NdRepositoryNotSupportedException(getClass(), "createFileWorkspace");
   }

   /**
    * Get a workspace provider connected to the scm.
    */
   public WorkspaceProvider getWorkspaceProvider(NdScmServerConnection connection) throws WvcmException
   {
      // Delegates to NdWvcmSupport, which owns how a connection becomes a provider.
      return NdWvcmSupport.getWorkspaceProvider(connection);
   }

   public Workspace createWorkspaceProxy(WorkspaceProvider provider, String[] path, String name) throws NdRepositoryException
   {
      try
      {
         // Walks down from the provider's root one child per component, then takes the named child
         // as the workspace location; for path {"x","y"} and name "w" that is root/x/y/w, and an
         // empty array gives root/w.
         Location location = provider.rootLocation();
         for (int i = 0; i < path.length; i++)
            location = location.child(path[i]);
         return provider.workspace(location.child(name));
      }
      catch (WvcmException wvcme)
      {
         throw new NdRepositoryException(wvcme);
      }
   }

   public Workspace createWorkspaceProxy(WorkspaceProvider provider, String path) throws NdRepositoryException
   {
      try
      {
         // The provider itself parses the whole path string here, unlike the component-wise
         // overload above.
         Location location = provider.location(path);
         trace("ROOT: " + location.toString());
         return provider.workspace(location);
      }
      catch (WvcmException wvcme)
      {
         throw new NdRepositoryException(wvcme);
      }
   }

   /**
    * @return An array (top down) of the directory elements
    */
   public String[] getPathComponents(String path)
   {
      File file = new File(path);
      Vector vector = new Vector();
      // Prepends each name while climbing through the parents, so the array comes out top down;
      // for the relative path "a/b/c" the loop sees "c", "b", "a" and yields {"a","b","c"}.
      while (file != null)
      {
         vector.insertElementAt(file.getName(), 0);
         file = file.getParentFile();
      }
      String[] result = new String[vector.size()];
      vector.copyInto(result);
      return result;
   }

}
