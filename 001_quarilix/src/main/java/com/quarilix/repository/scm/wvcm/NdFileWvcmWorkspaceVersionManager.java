/*
 * Maps repository entries and locations to files, then wraps those files in WVCM proxies through
 * the provider that the superclass holds as connected. Every proxy path goes through
 * createFileProxy, which refuses to work without a connected provider and rethrows WvcmException
 * as NdRepositoryException; createProxy then picks a folder or a resource proxy and fileToLocation
 * turns the file's absolute path into a provider location. Entry attributes live in a sibling file
 * beside the entry. The repository root path is taken from the underlying file-based repository
 * when there is one, otherwise from the superclass.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdFileBasedRepository;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;

import java.io.File;

import javax.wvcm.ControllableResource;
import javax.wvcm.Location;
import javax.wvcm.Resource;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

/**
 * A file based implementation that creates proxies for physical files through the connected provider.
 */
public class NdFileWvcmWorkspaceVersionManager
   extends NdWvcmWorkspaceVersionManager
{

   /**
    * The file URL prefix
    */
   private static final String FILE_URL_PREFIX = "file://";

   /**
    * Constructor
    *
    * @exception NdRepositoryException
    */
   public NdFileWvcmWorkspaceVersionManager(NdRepository repository) throws NdRepositoryException
   {
      super(repository);
   }

   /**
    * Initialize the internal representation of the repository root location.
    * The repository root is that point in the configuration hierarchy where the repository located.
    * @param repository The versioning repository
    * @return The path
    */
   protected String initializeRepositoryPath(NdRepository repository) throws NdRepositoryException
   {
      NdRepository physicalRepository = repository;
      // A workspace is unwrapped to its physical repository entry first, so a workspace over a
      // file-based repository still resolves to that repository's root directory.
      if (physicalRepository instanceof NdWorkspace)
         physicalRepository = (NdRepository) ((NdWorkspace) physicalRepository).getPhysicalRepositoryEntry();
      if (physicalRepository instanceof NdFileBasedRepository)
         return ((NdFileBasedRepository) physicalRepository).getRepositoryRoot().getPath();
      else
         return super.initializeRepositoryPath(repository);
   }

   public Object convertEntryToPhysicalResource(NdRepositoryEntry entry) throws NdRepositoryException
   {
      return createFileProxy(convertLocationToFile(NdRepositorySupport.getLocation(entry)));
   }

   public Object convertAttributesToPhysicalResource(NdRepositoryEntry entry) throws NdRepositoryException
   {
      File file = convertLocationToFile(NdRepositorySupport.getLocation(entry));
      // The attributes proxy points at a file in the same directory as the entry, named after the
      // entry plus a fixed suffix, whether or not that file exists.
      return createFileProxy(new File(file.getParentFile(), entry.getName() + ".innovator_attbs"));
   }

   public Object convertLocationToPhysicalResource(NdLocation location) throws NdRepositoryException
   {
      return createFileProxy(convertLocationToFile(location));
   }

   protected Resource createFileProxy(File file) throws NdRepositoryException
   {
      try
      {
         // Checked before createProxy because createProxy calls getConnectedProvider without a
         // null check; the message text is looked up through NdStrings.
         if (getConnectedProvider() == null)
            throw new NdRepositoryException(NdStrings.get("NotConnected"));
         return createProxy(file);
      }
      catch (WvcmException wvcme)
      {
         throw new NdRepositoryException(wvcme);
      }
   }

   protected Resource createProxy(File file) throws WvcmException
   {
      trace("createProxy: " + file);
      ControllableResource proxy;
      // A missing file is not a directory, so it gets a controllableResource proxy.
      if (file.isDirectory())
         proxy = getConnectedProvider().controllableFolder(fileToLocation(file));
      else
         proxy = getConnectedProvider().controllableResource(fileToLocation(file));
      trace("Proxy: ", proxy);
      return proxy;
   }

   public Workspace createWorkspaceProxy(WorkspaceProvider provider, String path) throws WvcmException
   {
      trace("ROOTPath: " + path);
      Location location = pathToLocation(path);
      trace("ROOTLocation: " + location.toString());
      // The location is built from the connected provider, while the workspace is requested from
      // the provider passed in, so both must be usable together.
      return provider.workspace(location);
   }

   protected Location pathToLocation(String path) throws WvcmException
   {
      // Backslashes become forward slashes before the provider parses the path; for example
      // "C:\ws\a.txt" becomes "C:/ws/a.txt".
      return getConnectedProvider().location(path.replace('\\', '/'));
   }

   protected Location fileToLocation(File file) throws WvcmException
   {
      return pathToLocation(file.getAbsolutePath());
   }

}
