/*
 * Binds a repository to a folder inside a WVCM workspace and serves its configuration, location
 * translation and workspace-event handling. The constructor takes the workspace from the
 * connection, or opens it through a provider, then resolves the repository folder from the home
 * folder and repository name and caches its location strings. Configuration is kept as an XML file
 * under that folder: getRepositoryConfig reads and caches it, and setRepositoryConfig writes it
 * and clears the cache. translatePhysicalLocation uses the cached repository location as a prefix
 * to strip.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Location;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * Exposed workspace implementation implemented using the Web Version Control Model
 * API.
 */
public class NdWvcmRepository extends NdWvcmRepositoryDirectory implements NdRepository, NdRepositoryEntryLocationManager,
          NdWorkspaceListener
{
   private NdRepositoryItemContentConverter contentConverter;
   private NdRepositoryConfig repositoryConfig = null;

   private NdWvcmRepositoryConnection connection = null;
   /**
    * Handle to the config file under the repository folder; it is shared by the read and write
    * paths and reset to null when a lookup fails.
    */
   private ControllableResource configResource;
   private ControllableFolder repositoryFolder;
   private String workspaceLocation;
   private String homeFolder;
   /**
    * String form of the repository folder location, used as the prefix that
    * translatePhysicalLocation strips.
    */
   private String repositoryLocation;
   /**
    * Mode set by openConnection and reported by getRepositoryMode.
    */
   private int mode;
   private boolean connectionOpen;
   private Workspace workspace;

   /**
    * Creates the repository for the given WVCM connection.
    */
   public NdWvcmRepository(NdRepositoryConnection connection) throws NdRepositoryException
   {
      // The cast requires a WVCM connection; any other connection type raises ClassCastException
      // here, outside the try block.
      this.connection = (NdWvcmRepositoryConnection) connection;

      try
      {
         WorkspaceProvider provider = null;

         // A workspace already attached to the connection is reused, and its own provider resolves
         // the child folders below.
         if (this.connection.getWorkspace() != null)
         {
            workspace = this.connection.getWorkspace();
            provider = workspace.workspaceProvider();
         }
         else
         {
            provider = NdWvcmSupport.getWorkspaceProvider(this.connection);
            workspace = provider.workspace(provider.location(this.connection.getWorkspaceFolder()));
         }

         // Folder resolution, for example with home "proj": repository name "proj" gives
         // workspace/proj, and name "app" gives workspace/proj/app. With no home folder, name
         // "app" gives workspace/app, and with no name either the workspace itself is the
         // repository folder.
         Location location = workspace.location();
         ControllableFolder controllableFolder = workspace;

         String homeFolder = this.connection.getRepositoryHomeFolder();
         if (homeFolder != null && homeFolder.length() != 0)
         {
            controllableFolder = provider.controllableFolder(location.child(homeFolder));

            if (!this.connection.getRepositoryName().equals(this.connection.getRepositoryHomeFolder()))
            {
               controllableFolder = provider.controllableFolder(controllableFolder.location().child(
                     this.connection.getRepositoryName()));
            }
         }
         else
         {
            if (this.connection.getRepositoryName() != null && this.connection.getRepositoryName().length() != 0)
            {
               controllableFolder = provider.controllableFolder(controllableFolder.location().child(
                     this.connection.getRepositoryName()));
            }
         }

         // The folder passed to setResource is kept as repositoryFolder, and getResource later
         // supplies the parent location for the config file.
         repositoryFolder = (ControllableFolder) setResource(controllableFolder);
      }
      catch (Exception f)
      {
         // Any failure while resolving the workspace or folders is wrapped, so a constructed
         // instance always has a workspace and a repository folder.
         throw new NdRepositoryException(f);
      }

      workspaceLocation = workspace.location().string();
      this.homeFolder = this.connection.getRepositoryHomeFolder();

      repositoryLocation = repositoryFolder.location().string();
   }

   public void openConnection(int mode) throws NdRepositoryException
   {
      this.mode = mode;
   } // end openConnection

   public void closeConnection() throws NdRepositoryException
   {
      // The flag is cleared under the instance lock so other synchronized code on this object sees
      // the change.
      synchronized (this)
      {
         connectionOpen = false;
      }
   } // end closeConnection

   public int getRepositoryMode()
   {
      return mode;
   }

   public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager()
   {
      return this;
   }

   public NdRepositoryItemContentConverter getRepositoryItemContentConverter()
   {
      return null;
   }

   public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter converter)
   {
   } // end setRepositoryItemContentConverter

   public NdRepositoryConnection getRepositoryConnection()
   {
      return connection;
   } // end getRepositoryConnection

   public NdRepositoryConfig getRepositoryConfig()
   {
      // The config is loaded once and cached. The lookup is by the fixed file name under the
      // repository folder. A WvcmException during lookup drops the cached resource, and null is
      // returned then or when doFind yields null.
      if (repositoryConfig == null)
      {
         if (configResource == null)
         {
            try
            {
               // The config file is addressed as a fixed child of the repository folder; doFind
               // replaces the handle with the resource found, or with null when there is none.
               Location location = getResource().location().child("com_quarilix_repository_config.cfg");
               configResource = getResource().workspaceProvider().controllableResource(location);
               configResource.setDisplayName("com_quarilix_repository_config.cfg");
               configResource = (ControllableResource) configResource.doFind(null);
            }
            catch (WvcmException ex)
            {
               configResource = null;
            }

            if (configResource == null)
               return null;
         }

         try
         {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // The whole file is buffered in memory before parsing, and no content-length check is
            // made.
            configResource.doReadContent(os, null);

            // The bytes are decoded as UTF-8, the charset used when writing.
            StringBuffer xml = new StringBuffer(new String(os.toByteArray(), Charset.forName("UTF-8")));

            repositoryConfig = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(
                  connection.getClassLoadingContext()).load(xml, connection);
         }
         catch (NdRepositoryException e)
         {
            // Parse or read failures after the file is found are rethrown unchecked, unlike a
            // failed lookup, which yields null.
            throw new NdRepositoryRuntimeException(e);
         }
         catch (WvcmException e)
         {
            throw new NdRepositoryRuntimeException(e);
         }
      }
      return repositoryConfig;
   } // end getRepositoryConfig

   public void setRepositoryConfig(NdRepositoryConfig config) throws NdRepositoryException
   {
      try
      {
         // The config file is created on the first write when no resource is cached yet. The
         // cached repositoryConfig is cleared after the write so the next read reloads it.
         if (configResource == null)
         {
            Location location = getResource().location().child("com_quarilix_repository_config.cfg");
            configResource = getResource().workspaceProvider().controllableResource(location);
            configResource.setDisplayName("com_quarilix_repository_config.cfg");
            configResource.doCreateResource(null);
         }

         String xml = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(config);
         // "UTF8" is the Java alias for the same UTF-8 charset that getRepositoryConfig decodes
         // with.
         ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes("UTF8"));
         configResource.doWriteContent(is, "com_quarilix_repository_config.cfg", null);
         repositoryConfig = null;
      }
      catch (Exception e)
      {
         throw new NdRepositoryException(e);
      }
   } // end setRepositoryConfig

   String currentUser()
   {
      return connection.getUser();
   } // end currentUser

   Workspace getWorkspace()
   {
      return workspace;
   }

   public NdLocation translatePhysicalLocation(String physicalLocation) throws NdRepositoryException
   {
      try
      {
         String normalized = physicalLocation;

         // Only paths containing ".." are canonicalized; for example "/ws/repo/a/../b.txt" becomes
         // "/ws/repo/b.txt", and IOException from that step is wrapped.
         if (normalized.indexOf("..") >= 0)
         {
            File file = new File(normalized);

            normalized = file.getCanonicalPath();
         }

         // With repository location "/ws/repo", "/ws/repo/b.txt" becomes "/b.txt"; a path outside
         // the repository keeps its full form.
         if (normalized.startsWith(repositoryLocation))
         {
            normalized = normalized.substring(repositoryLocation.length());
         }

         // Platform separators are turned into '/' so that on Windows "\\a\\b" becomes "/a/b"
         // before the location is built.
         return (NdLocationFactory.createLocation(normalized.replace(File.separatorChar, '/')));
      }
      catch (IOException f)
      {
         throw new NdRepositoryException(f);
      }
   } // end translatePhysicalLocation

   public String translateLocation(NdLocation location) throws NdRepositoryException
   {
      // The reverse mapping is just the location's string form; the repository prefix is not added
      // back.
      return location.toString();
   }

   /**
    * Entry resources are reloaded only when the change was a local delete or touched only version
    * status; other events leave the entry alone.
    */
   public void onWorkspaceEvent(NdWorkspaceEvent event)
   {
      try
      {
         NdWorkspaceEntry wsEntry = event.getWorkspaceEntry();

         if (wsEntry == null)
            return;

         NdWvcmRepositoryEntry entry = null;

         if (event.isModificationLocallyDeleted())
         {
            entry = (NdWvcmRepositoryEntry) wsEntry.getPhysicalRepositoryEntry();
         }
         else
         {
            if (event.isOnlyVersionStatusAffected())
            {
               entry = (NdWvcmRepositoryEntry) wsEntry.getPhysicalRepositoryEntry();
            }
         }

         if (entry != null)
         {
            entry.reloadResources();
         }
      }
      catch (Exception ex)
      {
      }
   }
} // end class NdWvcmRepository

//end of NdWvcmRepository.java
