/*
 * Holds what one repository connection needs at the template level: the workspace, the
 * configuration, a root directory at the empty absolute location, and the managers built from
 * configuration. The constructor builds the schema, operation, property and project pieces at
 * once. The query, release and publication managers are created on first request, from a
 * configured factory when there is one and from a default otherwise. Version-control questions go
 * to the workspace and its version manager, with repository exceptions wrapped in NdRomException.
 * Content convertor factories are kept in an array that callers only ever see as a copy.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.memory.NdMemoryRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromOperationManager;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromProjectPublicationManager;
import com.quarilix.template.repository.NdPromProjectReleaseManager;
import com.quarilix.template.repository.NdPromWorkspaceOperationManager;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomContentConvertorFactory;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomOperationFactory;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.config.NdPromProjectReleaseManagerConfig;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.config.NdRomOperationFactoryFactory;
import com.quarilix.template.repository.config.NdRomSchemaManagerConfig;
import com.quarilix.template.repository.properties.NdDefaultRomManagementPropertiesManager;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryManagerConfig;
import com.quarilix.template.repository.query.NdRomQueryManagerFactory;
import com.quarilix.template.repository.security.NdDefaultPromAuthorizationContext;
import com.quarilix.template.repository.security.NdPromAuthorizationContext;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;

public class NdDefaultRomConnectionContext implements NdRomConnectionContext {
    private NdRomConnectionManager connectionManager;
    private NdRomConfig config;
    private NdWorkspace workspace;
    private NdRomDirectory root;
    private NdRomSchemaManager schemaManager;
    private NdRomQueryManager queryManager;
    private NdRomManagementPropertiesManager managementPropertiesManager;
    private NdRomOperationFactory romOperationFactory;
    private NdPromProjectFactory projectFactory;
    private NdPromProjectReleaseManager projectReleaseManager;
    private NdPromAuthorizationManager promAuthorizationManager;
    private NdPromProjectPublicationManager projectPublicationManager;
    /**
     * Stays null unless the repository configuration has a version manager configuration.
     */
    private NdRepositoryVersionSystemAdmin versionSystemAdmin = null;
    /**
     * Tri-state caches for this field and the next: null means not yet computed, and after the
     * first call each holds its answer for the rest of the context's life.
     */
    private Boolean inMemoryRepositoryCache;
    private Boolean inMemoryAdvisorCache;
    private int connectionMode;
    private NdRomContentConvertorFactory[] contentConvertorFactories;
    private NdPromAuthorizationContext promAuthorizationContext = new NdDefaultPromAuthorizationContext();
    /**
     * Fixed for the life of the context, unlike the workspace operation manager below, which
     * setPromWorkspaceOperationManager can replace.
     */
    private final NdPromOperationManager promOperationManager = new LockOperationManager();
    private NdPromWorkspaceOperationManager promWorkspaceOperationManager = new WorkspaceOperationManager();

    /**
     * Sets up the root first, then the schema manager, then the authorization manager. The
     * authorization manager stays null when the workspace's manager is not an
     * NdPromAuthorizationManager. A repository failure while reading it is rethrown as the
     * unchecked NdRomRuntimeException.
     */
    NdDefaultRomConnectionContext(NdRomConnectionManager connectionManager,
                                  NdWorkspace workspace,
                                  NdRomConfig config, int connectionMode) {
        this.connectionManager = connectionManager;
        this.workspace = workspace;
        this.config = config;
        this.connectionMode = connectionMode;
        // Zero components together with the absolute flag give the root location.
        NdLocation rootLocation = NdLocationFactory.createLocation(new String[0], true);
        root = new NdRomRootImpl(this.workspace, rootLocation, this);

        NdRomSchemaManagerConfig romSchemaManagerConfig = this.config.getRomSchemaManagerConfig();
        // this is passed before the constructor finishes, so the factory sees only the fields set
        // above this line.
        schemaManager = romSchemaManagerConfig.getRomSchemaManagerFactory().
            newSchemaManager(romSchemaManagerConfig, this);
        try {
            if (this.workspace.getRepositoryAuthorizationManager() instanceof NdPromAuthorizationManager) {
                promAuthorizationManager =
                    (NdPromAuthorizationManager)this.workspace.getRepositoryAuthorizationManager();
            }
        }
        catch (NdRepositoryException ex) {
            throw new NdRomRuntimeException(ex);
        }

        // A configured operation factory factory takes precedence; without one the built-in
        // RomOperationFactoryImpl is used.
        NdRomOperationFactoryFactory romOperationFactoryFactory = this.config.getRomOperationFactoryFactory();
        if (romOperationFactoryFactory != null) {
            romOperationFactory = romOperationFactoryFactory.newRomOperationFactory();
        }
        else {
            romOperationFactory = new RomOperationFactoryImpl();
        }

        managementPropertiesManager =
            new NdDefaultRomManagementPropertiesManager(connectionManager);

        projectFactory = new PromProjectFactoryImpl(this);

        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig =
            this.config.getRepositoryConfig().getRepositoryVersionManagerConfig();
        if (repositoryVersionManagerConfig != null) {
            versionSystemAdmin = repositoryVersionManagerConfig.getVersioningRepositoryConnection().
                getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin();
        }

        // Every context starts with this one convertor factory registered;
        // setRomContentConvertorFactories replaces it along with any others.
        addRomContentConvertorFactory(new NdInnovatorContentConvertorFactory());
    }

    public NdRepositoryVersionSystemAdmin getVersionSystemAdmin() {
        return versionSystemAdmin;
    }

    public NdRomManagementPropertiesManager getManagementPropertiesManager() {
        return managementPropertiesManager;
    }

    public NdRomConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public NdRomDirectory getRoot() {
        return root;
    }

    public NdRomSchemaManager getSchemaManager() {
        return schemaManager;
    }

    /**
     * Built on first call and then cached. It comes from the configured factory when a query
     * manager configuration exists, and is the default query manager otherwise. Configuration read
     * later has no effect on a manager already built.
     */
    public NdRomQueryManager getQueryManager() {
        if (queryManager == null) {
            NdRomQueryManagerConfig romQueryManagerConfig = config.getRomQueryManagerConfig();
            if (romQueryManagerConfig != null) {
                queryManager = romQueryManagerConfig.getRomQueryManagerFactory().
                newRepositoryQueryManager(romQueryManagerConfig, this);
            }
            else {
                queryManager = NdRomQueryManagerFactory.newDefaultQueryManager(this);
            }
        }
        return queryManager;
    }

    public NdPromProjectFactory getProjectFactory() {
        return projectFactory;
    }

    /**
     * Created lazily in the same way as the query manager; with no release manager configuration
     * the default NdDefaultPromProjectReleaseManager is used.
     */
    public NdPromProjectReleaseManager getProjectReleaseManager() {
        if (projectReleaseManager == null) {
            NdPromProjectReleaseManagerConfig promProjectReleaseManagerConfig =
                config.getPromProjectReleaseManagerConfig();
            if (promProjectReleaseManagerConfig != null) {
                projectReleaseManager =
                    promProjectReleaseManagerConfig.getPromProjectReleaseManagerFactory().
                        newReleaseManager(promProjectReleaseManagerConfig, this);
            }
            else {
                projectReleaseManager = new NdDefaultPromProjectReleaseManager(this);
            }
        }
        return projectReleaseManager;
    }

    public NdPromAuthorizationManager getPromAuthorizationManager() {
        return promAuthorizationManager;
    }

    public NdPromAuthorizationContext getPromAuthorizationContext() {
        return promAuthorizationContext;
    }

    /**
     * Created lazily; with no publication manager configuration the default
     * NdDefaultPromProjectPublicationManager is used.
     */
    public NdPromProjectPublicationManager getProjectPublicationManager() {
        if (projectPublicationManager == null) {
            NdPromProjectPublicationManagerConfig promProjectPublicationManagerConfig =
                config.getPromProjectPublicationManagerConfig();
            if (promProjectPublicationManagerConfig != null) {
                projectPublicationManager =
                    promProjectPublicationManagerConfig.getPromProjectPublicationManagerFactory().
                        newPublicationManager(promProjectPublicationManagerConfig, this);
            }
            else {
                projectPublicationManager = new NdDefaultPromProjectPublicationManager(this);
            }
        }
        return projectPublicationManager;
    }

    public NdRomConfig getConfiguration() {
        return config;
    }

    public NdWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * Switches caching off and back on, but only when it is on. When caching is off nothing
     * happens, so this call never turns caching on.
     */
    public void refreshCachedWorkspaceVersionStatus() {
        if (workspace.isVersionStatusCached()) {
            workspace.setVersionStatusCached(false);
            workspace.setVersionStatusCached(true);
        }
    }

    public void enableWorkspaceVersionStatusCache(boolean enable) {
        workspace.setVersionStatusCached(enable);
    }

    public boolean isVersionControlledRepository() {
        return workspace.isVersioned();
    }

    /**
     * Feature code 1 is asked of the version manager only for a versioned workspace; an
     * unversioned one answers false.
     */
    public boolean isPrivateWorkspaceSupported() {
        if (workspace.isVersioned()) {
            return workspace.getWorkspaceVersionManager().isFeatureSupported(1);
        }
        return false;
    }

    public boolean isVersionManagerOnline() {
        return workspace.isVersionManagerOnline();
    }

    /**
     * Returns false without asking the version manager when the workspace is unversioned. A
     * repository failure while asking the server becomes an NdRomException.
     */
    public boolean isScmServerConnected() throws NdRomException {
        try {
            if (!workspace.isVersioned()) {
                return false;
            }
            return workspace.getWorkspaceVersionManager().isServerConnected();
        } catch (NdRepositoryException ex) {
            throw new NdRomException(ex);
        }
    }

    /**
     * Passes the code straight to the workspace version manager, with no versioned check of its
     * own.
     */
    public boolean isExtendedVersioningFeatureSupported(int featureCode) {
        return workspace.getWorkspaceVersionManager().isFeatureSupported(featureCode);
    }

    public NdRomOperationFactory getRomOperationFactory() {
        return romOperationFactory;
    }

    /**
     * Same as the two-argument form with descendants included.
     */
    public boolean isVersionControlled(NdLocation location) throws NdRomException {
        return isVersionControlled(location, true);
    }

    /**
     * An unversioned workspace answers false for any location. Otherwise the version manager
     * decides, counting descendants when the flag is true.
     */
    public boolean isVersionControlled(NdLocation location,
                                       boolean includeDescentants) throws NdRomException {
        try {
            if (!workspace.isVersioned()) {
                return false;
            }
            return workspace.getWorkspaceVersionManager().isVersioned(location, includeDescentants);
        }
        catch (NdRepositoryException ex) {
            throw new NdRomException(ex);
        }
    }

    public NdRepositoryConnection getRepositoryConnection() {
        return workspace.getRepositoryConnection();
    }

    /**
     * Checks the connection's class once. For example, an NdMemoryRepositoryConnection stores
     * TRUE, and later calls return the stored value without asking the connection again.
     */
    public boolean isInMemoryRepository() {
        boolean isInMemoryRepository;
        if (inMemoryRepositoryCache == null) {
            isInMemoryRepository = getRepositoryConnection() instanceof NdMemoryRepositoryConnection;
            inMemoryRepositoryCache = isInMemoryRepository ? Boolean.TRUE : Boolean.FALSE;
        }
        else {
            isInMemoryRepository = inMemoryRepositoryCache.booleanValue();
        }
        return isInMemoryRepository;
    }

    public int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Same caching pattern as isInMemoryRepository, with the test itself left to
     * NdMemoryRepositoryConnection.
     */
    public boolean isInMemoryAdvisorProjectRepository() {
        boolean isAdvisorRepository;
        if (inMemoryAdvisorCache == null) {
            isAdvisorRepository = NdMemoryRepositoryConnection.
                isInMemoryAdvisorProjectRepository(getRepositoryConnection());
            inMemoryAdvisorCache = isAdvisorRepository ? Boolean.TRUE : Boolean.FALSE;
        }
        else {
            isAdvisorRepository = inMemoryAdvisorCache.booleanValue();
        }
        return isAdvisorRepository;
    }

    /**
     * Appends by copying into an array one slot longer, so earlier factories keep their order and
     * the new one goes last. With two registered, adding a third builds a length-3 array with it
     * at index 2. The argument is stored as given, duplicates included.
     */
    public void addRomContentConvertorFactory(NdRomContentConvertorFactory factory) {
        if (contentConvertorFactories == null) {
            contentConvertorFactories = new NdRomContentConvertorFactory[]{factory};
        }
        else {
            NdRomContentConvertorFactory[] largerArray =
                new NdRomContentConvertorFactory[contentConvertorFactories.length + 1];
            System.arraycopy(contentConvertorFactories, 0, largerArray, 0, contentConvertorFactories.length);
            largerArray[contentConvertorFactories.length] = factory;
            contentConvertorFactories = largerArray;
        }
    }

    /**
     * Copies the given array, so later changes to the caller's array do not reach this context.
     * null clears the list, after which getRomContentConvertorFactories returns an empty array.
     */
    public void setRomContentConvertorFactories(NdRomContentConvertorFactory[] factories) {
        if (factories != null) {
            contentConvertorFactories = new NdRomContentConvertorFactory[factories.length];
            System.arraycopy(factories, 0, contentConvertorFactories, 0, factories.length);
        }
        else {
            contentConvertorFactories = null;
        }
    }

    /**
     * Always returns a fresh array: empty when none are set, otherwise a copy, so callers cannot
     * change the stored list through it.
     */
    public NdRomContentConvertorFactory[] getRomContentConvertorFactories() {
        if (contentConvertorFactories == null) {
            return new NdRomContentConvertorFactory[0];
        }
        NdRomContentConvertorFactory[] resultArray = new NdRomContentConvertorFactory[contentConvertorFactories.length];
        System.arraycopy(contentConvertorFactories, 0, resultArray, 0, resultArray.length);
        return resultArray;
    }

    public NdPromOperationManager getPromOperationManager() {
        return promOperationManager;
    }

    public NdPromWorkspaceOperationManager getPromWorkspaceOperationManager() {
        return promWorkspaceOperationManager;
    }

    /**
     * Replaces the manager handed out by getPromWorkspaceOperationManager; the value is stored as
     * given.
     */
    public void setPromWorkspaceOperationManager(NdPromWorkspaceOperationManager promWorkspaceOperationManager) {
        this.promWorkspaceOperationManager = promWorkspaceOperationManager;
    }

    /**
     * Fetched from the workspace on each call, and separate from the prom workspace operation
     * manager held by this context.
     */
    public NdWorkspaceOperationManager getWorkspaceOperationManager() {
        return getWorkspace().getWorkspaceOperationManager();
    }
}
