/*
 * Sets up WVCM-backed workspaces for the SCM version system admin. Each entry point resolves a
 * WorkspaceProvider from the SCM connection and builds workspace connections that carry a
 * Workspace. It then creates or reuses a workspace bound to the trunk stream and brings it up to
 * date from that stream's versions. Finally it creates a version manager through the configured
 * factory, handing it a minimal local repository built over the connection. Property values are
 * always read in two steps, a doReadProperties request and then a getProperty on the returned
 * resource. Protected entry points wrap WvcmException in NdRepositoryException.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.local.NdLocalRepository;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.NdScmVersionSystemAdmin;
import com.quarilix.repository.scm.NdScmWorkspaceVersionManager;

import java.util.Iterator;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.PropertyRequestItem;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;
import javax.wvcm.ResourceList;
import javax.wvcm.Stream;
import javax.wvcm.Workspace;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdWvcmVersionSystemAdmin
    extends NdScmVersionSystemAdmin
{
    /**
     * Derives the location as the child "ws-temp" of the provider's root location and returns its
     * string form, so each call against the same provider root yields the same string.
     */
    protected String createTemporaryWorkspaceLocation(NdScmServerConnection scmConnection)
        throws NdRepositoryException
    {
        try
        {
            final ControllableFolder root = null;
            final Workspace ws = null;
            final Stream stream = null;
            Location location = null;
            
            // Resolving the provider can raise WvcmException, which the catch below rethrows as
            // NdRepositoryException.
            final WorkspaceProvider provider = getWorkspaceProvider(scmConnection);
            location = provider.rootLocation().child("ws-temp");
            
            return location.string();
        }
        catch (WvcmException wve)
        {
            throw new NdRepositoryException(wve);
        }    
    }
    
    
    protected void cleanUpTemporaryWorkspace(String workspaceLocation)
        throws NdRepositoryException
    {
    }
    
    
    /**
     * The source connection must be an NdScmServerConnection, or the cast throws
     * ClassCastException. The returned connection already holds the Workspace object for
     * workspaceFolder, and createWvcmWorkspace picks it up later through getWorkspace.
     */
    protected NdWorkspaceConnection createWorkspaceConnection(String workspaceFolder, String repositoryFolder,
                                                                    NdVersioningRepositoryConnection sourceConnection)
        throws NdRepositoryException
    {
        try
        {
            final WorkspaceProvider scmProvider = getWorkspaceProvider((NdScmServerConnection) sourceConnection);
            final Location location = scmProvider.location(workspaceFolder);                
            
            final Workspace ws =  scmProvider.workspace(location); 
            // The cast on the next line holds because createWvcmWorkspaceConnection always builds
            // an NdWvcmRepositoryConnection.
            final NdWorkspaceConnection newConnection = createWvcmWorkspaceConnection(location, repositoryFolder, sourceConnection);            
            ((NdWvcmRepositoryConnection) newConnection).setWorkspace(ws);
            
            return newConnection;
        }
        catch (WvcmException wve)
        {
            throw new NdRepositoryException(wve);
        }
    }
    
    
    /**
     * Reuses the workspace folder of an existing connection, which must be an
     * NdWvcmRepositoryConnection, and delegates to the folder-based overload.
     */
    protected NdWorkspaceConnection createWorkspaceConnection(NdWorkspaceConnection workspaceConnection, String repositoryFolder,
                                                                    NdVersioningRepositoryConnection sourceConnection)
        throws NdRepositoryException
    {
        return createWorkspaceConnection(
            ((NdWvcmRepositoryConnection) workspaceConnection).getWorkspaceFolder(),
            repositoryFolder,
            sourceConnection              
        );
    }

    
    /**
     * Returns null when the source connection names no version manager class, as
     * createWvcmWorkspace does.
     */
    protected NdScmWorkspaceVersionManager createWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection sourceConnection)
        throws NdRepositoryException
    {
        try
        {
            return createWvcmWorkspace(workspaceConnection, sourceConnection);
        }
        catch (WvcmException wve)
        {
            throw new NdRepositoryException(wve);
        }        
    }
    
    
    /**
     * Acts only when the workspace has a stream. It first updates the workspace with the stream's
     * version list, then updates again with a list holding only the stream itself, and finally
     * walks the workspace tree.
     */
    protected void updateWvcmRepositoryHomeFolder(Workspace ws, String repositoryHome)
        throws WvcmException
    {
        final Stream stream = ws.getStream();
        
        if (stream != null)
        {
            trace("Retrieved stream:", stream);
            // readProperty sends a doReadProperties request for VERSION_LIST and reads the value
            // from the resource that comes back.
            final ResourceList versions = (ResourceList) readProperty(stream, Stream.VERSION_LIST); 
            trace("Versions: " + versions.size());
            trace("Versions: " + versions);

            ws.doUpdate(versions, null);
            
            // The list is obtained from the workspace's own provider so that it can be passed back
            // to that workspace's doUpdate.
            final ResourceList delta = ws.provider().resourceList();            
            delta.add(stream);
              
            ws.doUpdate(delta, null);
            
            // browse reads the child list and pathname of every resource, folders included, even
            // when tracing is off; only the output depends on isTracingEnabled.
            browse("after-update", ws);
        }
    }
    
            
    /**
     * Requires the source connection to be an NdScmServerConnection with a non-empty repository
     * name. It then either opens the workspace at the connection's folder or generates a new
     * workspace on the trunk stream. Both paths finish with the stream update and the optional
     * creation of a version manager.
     */
    protected NdScmWorkspaceVersionManager createWvcmWorkspace(NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection sourceConnection)
        throws NdRepositoryException, WvcmException
    {
        // method signature states that the data source is actually an NdVersioningRepositoryConnection
        // however we need more info, so the data source is cast to the SCM specific
        // data source, being NdScmServerConnection
        
        NdScmServerConnection repositoryConnection = null; 
                
        try
        {
            repositoryConnection = (NdScmServerConnection) sourceConnection;
        }
        catch (ClassCastException cce)
        {
        }
        
        // A null source connection also ends here, because casting null succeeds and leaves
        // repositoryConnection null.
        if (repositoryConnection == null)
            throw new NdRepositoryException(NdStrings.get("InvalidRepositoryConnection"));
            
        final String repositoryHome = repositoryConnection.getRepositoryHomeFolder();
                
        final String repositoryName = repositoryConnection.getRepositoryName();
        
        // An empty name such as "" is rejected just like null.
        if ((repositoryName == null) || (repositoryName.length() == 0))
            throw new NdRepositoryException(NdStrings.get("NoRepositoryNameSpecified"));
                
        final WorkspaceProvider scmProvider = getWorkspaceProvider(repositoryConnection); 
        final Location root = scmProvider.rootLocation();
        
        Workspace ws = null;
        Location location = null;
        
        // The choice depends on the source connection's workspace folder, but in both branches the
        // location is taken from the workspace connection's folder.
        if (repositoryConnection.getWorkspaceFolder() != null)
        {
            // an existing workspace is to be used
            location = scmProvider.location(((NdWvcmRepositoryConnection) workspaceConnection).getWorkspaceFolder());
            ws = scmProvider.workspace(location);
        }
        else
        {
            
            // we need to create a workspace
            location = scmProvider.location(((NdWvcmRepositoryConnection) workspaceConnection).getWorkspaceFolder());                
            
            // create a workspace with the general stream
            Workspace createWorkspace = ((NdWvcmRepositoryConnection) workspaceConnection).getWorkspace();
            // This is the Workspace stored by createWorkspaceConnection, if any; when none is
            // stored, one is built from the location below.
            trace("ExtWorkspace: ", createWorkspace);
            
            if (createWorkspace == null)
                createWorkspace = scmProvider.workspace(location);
            
            trace("CreateWorkspace: ", createWorkspace);
            
            // Asks for Workspace.STREAM on the generated workspace returned by
            // doCreateGeneratedResource.
            final PropertyRequest pReq = new PropertyRequest( new PropertyRequestItem[] {
                Workspace.STREAM
            } );           
            
            // The trunk stream lives at root/act/trunk; doFind returns null when it does not exist
            // on the server yet.
            Stream branch = scmProvider.stream(scmProvider.rootLocation().child("act").child("trunk"));
            trace("Branch: ", branch);
            
            Stream b = (Stream) branch.doFind(null);
            
            if (b == null)
            {
                try
                {
                    // If creation fails, the exception is only traced and the uncreated stream
                    // object is still used as the workspace's stream.
                    branch = branch.doCreateResource(null);
                }
                catch (WvcmException wve)
                {
                    trace("BranchExp: " + wve.getMessage());
                }
            }
            else
            {
                branch = b;
                trace("Existing branch: ", b);
            }
        
            // indicate that the generated workspace must get a trunk connection
            createWorkspace.setStream(branch);
                        
            // The server creates the workspace from createWorkspace, with the trunk stream set on
            // the line above. The result is stored back on the workspace connection so later
            // lookups through getWorkspace see the created workspace.
            ws = (Workspace) createWorkspace.doCreateGeneratedResource(pReq);
            

            ((NdWvcmRepositoryConnection) workspaceConnection).setWorkspace(ws);
            
            trace("CreatedWorkspace: ", ws);            
            
            final ControllableFolder workspaceRoot = getWorkspaceRoot(ws);
                
            final ResourceList versions = (ResourceList) readProperty(branch, Stream.VERSION_LIST);
            trace("Versions: " + versions.size());
        }
            
        // if a repository home has been specified: update accordingly
        if (repositoryConnection.getRepositoryHomeFolder() != null)
        {
            updateWvcmRepositoryHomeFolder(ws, repositoryConnection.getRepositoryHomeFolder());
        }

        // Runs whether or not a home folder is set, with a null home argument.
        updateWvcmRepositoryHomeFolder(ws, null);
        
        // now load the version manager
        NdWvcmWorkspaceVersionManager versionManager = null;
        // Without a configured version manager class, the method returns null and no version
        // manager is built.
        if (repositoryConnection.getVersionManagerClass() != null)
        {
            versionManager = createWvcmVersionManager(workspaceConnection, ws, repositoryConnection.getRepositoryHomeFolder(), createVersionManagerConfig(repositoryConnection), repositoryConnection);            
        }
        
        return versionManager;
    }

    
    // returns an SCM workspace connection for the workspace at location,
    // using the credentials and provider of the source connection
    protected NdWorkspaceConnection createWvcmWorkspaceConnection(Location location, String repositoryHome, NdVersioningRepositoryConnection sourceConnection)
        throws NdRepositoryException
    {
        // Copies the user, the password and the SCM provider from the source connection; the
        // workspace folder is stored in the location's toString form.
        final NdWvcmRepositoryConnection workspaceConnection = new NdWvcmRepositoryConnection();
        
        workspaceConnection.setWorkspaceFolder(location.toString());
        workspaceConnection.setRepositoryHomeFolder(repositoryHome);
        workspaceConnection.setUser(sourceConnection.getUser());
        workspaceConnection.setPassword(sourceConnection.getPassword());
        workspaceConnection.setWorkspaceProvider(((NdScmServerConnection) sourceConnection).getScmProvider());
        
        return workspaceConnection;
    }
    
    
    // creates a version manager for the given workspace using the factory of the version manager config
    protected NdWvcmWorkspaceVersionManager createWvcmVersionManager
            (
                NdWorkspaceConnection workspaceConnection, 
                Workspace ws, 
                String repositoryHome,
                NdRepositoryVersionManagerConfig versionManagerConfig,
                NdVersioningRepositoryConnection sourceConnection
            )
        throws NdRepositoryException, WvcmException
    {
        // Attaches ws to the connection before the local repository wraps that connection, so the
        // repository and the manager see the workspace.
        final NdWvcmRepositoryConnection repositoryConnection = (NdWvcmRepositoryConnection) workspaceConnection;
        repositoryConnection.setWorkspace(ws);
        
        // The wrapper is built before the factory check, so a missing factory still costs one
        // NdWvcmRepository construction.
        final NdLocalRepository theRepository = new WvcmLocalRepository(repositoryConnection, versionManagerConfig);
        

        final NdRepositoryVersionManagerFactory factory = versionManagerConfig.getRepositoryVersionManagerFactory();
        if (factory == null)
            throw new NdRepositoryException(NdStrings.get("NoVersionManagerFactoryFound"));        
        
        trace("Init: " + factory.getJavaName());
        
        final NdWorkspaceVersionManager wmgr = (NdWorkspaceVersionManager) factory.newWorkspaceVersionManager(theRepository);
        
        // instanceof is false for null as well, so a factory that returns null also ends in
        // NotWvcmVersionManager.
        if (!(wmgr instanceof NdWvcmWorkspaceVersionManager))
            throw new NdRepositoryException(NdStrings.get("NotWvcmVersionManager"));
        
        return (NdWvcmWorkspaceVersionManager) wmgr;        
    }    

    
    /**
     * Public so that callers outside this class hierarchy can resolve the provider; the work is
     * delegated to NdWvcmSupport.
     */
    public WorkspaceProvider getWorkspaceProvider(NdScmServerConnection scmConnection)
        throws WvcmException
    {
        return NdWvcmSupport.getWorkspaceProvider(scmConnection);
    }


    /**
     * The workspace's CONTROLLABLE_RESOURCE_HOME property is cast to a ControllableFolder.
     */
    protected ControllableFolder getWorkspaceRoot(Workspace ws)
        throws WvcmException
    {
        return (ControllableFolder) readProperty(ws, Workspace.CONTROLLABLE_RESOURCE_HOME);
    }

    
    /**
     * The value is read from the resource returned by doReadProperties, not from currentResource,
     * since that returned resource is the one carrying the requested property.
     */
    protected Object readProperty(Resource currentResource, PropertyName pName)
        throws WvcmException
    {
        final Resource h = requestProperty(currentResource, pName);
        
        return h.getProperty(pName);         
    }

    
    /**
     * Wraps a single property name in a PropertyRequest and returns the resource that
     * doReadProperties hands back.
     */
    protected Resource requestProperty(Resource currentResource, PropertyName pName)
        throws WvcmException
    {
        final PropertyRequest pr = new PropertyRequest( new PropertyRequestItem[] {
            pName
        } );
        
        return currentResource.doReadProperties(pr);       
    }

    
    protected Resource requestProperties(Resource currentResource, PropertyRequestItem[] items)
        throws WvcmException
    {
        final PropertyRequest pr = new PropertyRequest(items);
        
        return currentResource.doReadProperties(pr);       
    }

    
    /**
     * Fetches the checked-out flag, the version-controlled flag and the parent list in a single
     * request.
     */
    protected Resource requestDefaultProperties(Resource currentResource)
        throws WvcmException
    {
        return requestProperties(
            currentResource,
            new PropertyRequestItem[]
            {
                ControllableResource.IS_CHECKED_OUT,
                ControllableResource.IS_VERSION_CONTROLLED,
                Resource.PARENT_LIST
            }                
        );        
    }    
        
    
	// minimal local repository over the WVCM workspace, handed to the version manager factory
    private static class WvcmLocalRepository
        extends NdLocalRepository
    {
        /**
         * Holds a config whose only setting is the version manager config given to the
         * constructor.
         */
        private NdRepositoryConfig repositoryConfig;
        
        public WvcmLocalRepository(NdWvcmRepositoryConnection connection, NdRepositoryVersionManagerConfig versionManagerConfig)
            throws NdRepositoryException
        {
            // The base repository is an NdWvcmRepository over the same connection, which already
            // carries the workspace.
            super(new NdWvcmRepository(connection));
            
            repositoryConfig = new NdRepositoryConfig();            
            repositoryConfig.setRepositoryVersionManagerConfig(versionManagerConfig);
        }

        public NdRepositoryConfig getRepositoryConfig()
        {
            return repositoryConfig;
        }

        public void addWorkspaceListener(NdWorkspaceListener newWorkspaceListener)
        {
        }

        public void removeWorkspaceListener(NdWorkspaceListener newWorkspaceListener)
        {
        }

        /**
         * Each call returns a fresh default authorization manager.
         */
        public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager()
            throws NdRepositoryException
        {
            return new NdRepositoryDefaultAuthorizationManager();
        }

        /**
         * The implicit and explicit lock managers, the workspace, system and admin managers, the
         * workspace user and the credentials provider all come back null.
         */
        public NdRepositoryImplicitLockManager getImplicitLockManager()
            throws NdRepositoryException
        {
            return null;
        }

        public NdRepositoryExplicitLockManager getExplicitLockManager()
            throws NdRepositoryException
        {
            return null;
        }

        public NdWorkspaceVersionManager getWorkspaceVersionManager()
        {
            return null;
        }

        public void setWorkspaceVersionManager(NdWorkspaceVersionManager workspaceVersionManager)
        {            
        }

        public NdRepositoryVersionSystemAdmin getRepositoryVersionSystemAdmin()
        {
            return null;
        }

        public void setRepositoryVersionSystemAdmin(NdRepositoryVersionSystemAdmin versionSystemAdmin)
        {
        }

        public NdVersioningSystemVersionManager getSystemVersionManager()
        {
            return null;
        }

        public void setSystemVersionManager(NdVersioningSystemVersionManager versionManager)
        {
        }


        public void addEntryFilter(NdRepositoryEntryFilter entryFilter)
        {
        }

        /**
         * Returns an empty array rather than null, and addEntryFilter keeps nothing, so the result
         * is always empty.
         */
        public NdRepositoryEntryFilter[] getEntryFilters()
        {
            return new NdRepositoryEntryFilter[0];
        }

        public String getWorkspaceUser()
        {
            return null;
        }

        /**
         * Always reports the repository as versioned, with its version status never cached.
         */
        public boolean isVersioned()
        {
            return true;
        }
        
        public boolean isVersionStatusCached()
        {
            return false;
        }
        
        public void setVersionStatusCached(boolean versionStatusCached)
        {
        }

        public void enablePersistentVersionManagerConnection(boolean enablePersistent)
            throws NdRepositoryException
        {
        }
        

        public void setCredentialsProvider(NdCredentialsProvider credentialsProvider)
        {
        }


        public NdCredentialsProvider getCredentialsProvider()
        {
            return null;
        }
    }
    
 
    /**
     * Walks depth first. Each subfolder is browsed before the subfolder itself is traced, so a
     * folder's contents appear in the trace before the folder.
     */
    public void browse(String direction, Folder root)
        throws WvcmException
    {
        ResourceList l = (ResourceList) readProperty(root, Folder.CHILD_LIST);
        for (Iterator it = l.iterator(); it.hasNext(); )
        {
            Resource r = (Resource) it.next();
            if (r instanceof Folder)
            {
                browse(direction, (Folder) r);
            }
            
            final Location location = (Location) readProperty(r, Resource.PATHNAME_LOCATION);
            trace(direction+"-res: " + r.location(), r);            
        }        
    }
    
    
    /**
     * Reads PATHNAME_LOCATION from the server and returns it in its string form.
     */
    String getPathnameString(Resource resource) 
        throws WvcmException
    {
        return ((Location) readProperty(resource, Resource.PATHNAME_LOCATION)).string();
    }

    
    /**
     * Does nothing unless tracing is enabled. A failed pathname lookup falls back to
     * resource.toString(), so tracing never throws WvcmException.
     */
    protected void trace(String message, Resource resource)
    {
        if (isTracingEnabled())
        {
            String locationString = null;
            
            try
            {
                locationString = getPathnameString(resource);
            }
            catch (WvcmException wvcme)
            {
                locationString = resource.toString();
            }
            
            trace(message + "[" + locationString + "]");
        }
    }
    
    
    /**
     * If either read fails, the location falls back to resource.toString() and the exception
     * message is printed in place of the value.
     */
    protected void trace(String message, Resource resource, PropertyName propertyName)
    {
        if (isTracingEnabled())
        {
            String locationString = null;
            Object value = null;
            
            try
            {
                locationString = getPathnameString(resource);
                value = readProperty(resource, propertyName);
            }
            catch (WvcmException wvcme)
            {
                locationString = resource.toString();
                value = wvcme.getMessage();
            }
            
            trace(message + "[" + locationString + "] " + propertyName.getName()+": " + value);
        }        
    }
}
