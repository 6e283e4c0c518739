/*
 * Access point for one repository connection. It hands out the root directory, managers for
 * connections, schemas, queries, management properties, release, publication, authorization and
 * operations, plus configuration, workspace and the raw repository connection. It also answers
 * status questions about version control, SCM server connection, in-memory modes and connection
 * mode, and keeps the content convertor factories.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.config.NdRomConfig;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.security.NdPromAuthorizationContext;
import com.quarilix.template.repository.security.NdPromAuthorizationManager;

public interface NdRomConnectionContext {
    public NdRomDirectory getRoot();

    public NdRomConnectionManager getConnectionManager();

    public NdRomSchemaManager getSchemaManager();

    public NdRomQueryManager getQueryManager();

    public NdRomManagementPropertiesManager getManagementPropertiesManager();

    public NdPromProjectReleaseManager getProjectReleaseManager();

    public NdPromAuthorizationManager getPromAuthorizationManager();

    public NdPromAuthorizationContext getPromAuthorizationContext();

    public NdPromProjectPublicationManager getProjectPublicationManager();

    public NdPromProjectFactory getProjectFactory();

    public NdRepositoryVersionSystemAdmin getVersionSystemAdmin();

    public NdRomConfig getConfiguration();

    public NdWorkspace getWorkspace();

    /**
     * Paired with enableWorkspaceVersionStatusCache: one refreshes the cached workspace version
     * status, the other takes a flag to turn that cache on or off.
     */
    public void refreshCachedWorkspaceVersionStatus();

    public void enableWorkspaceVersionStatusCache (boolean enable);

    public boolean isVersionControlledRepository() throws NdRomException;

    public boolean isPrivateWorkspaceSupported();

    public boolean isVersionManagerOnline();

    public boolean isScmServerConnected() throws NdRomException;

    public boolean isExtendedVersioningFeatureSupported(int extendedVersioningFeature);

    public NdRomOperationFactory getRomOperationFactory();

    public boolean isVersionControlled(NdLocation entryLocation) throws NdRomException;

    /**
     * The single-argument overload takes no parentOnly flag; both may throw NdRomException.
     */
    public boolean isVersionControlled(NdLocation entryLocation, boolean parentOnly) throws NdRomException;

    public NdRepositoryConnection getRepositoryConnection();

    public boolean isInMemoryRepository();

    public boolean isInMemoryAdvisorProjectRepository();

    public int getConnectionMode();

    /**
     * Each factory supplies convertors and lists its content types; add takes one factory, set
     * takes a whole array, and get returns an array.
     */
    public void addRomContentConvertorFactory(NdRomContentConvertorFactory factory);

    public void setRomContentConvertorFactories(NdRomContentConvertorFactory[] factories);

    public NdRomContentConvertorFactory[] getRomContentConvertorFactories();

    /**
     * Three distinct managers. NdPromOperationManager and NdPromWorkspaceOperationManager come
     * from this package, while NdWorkspaceOperationManager comes from
     * com.quarilix.repository.base. Only the second runs NdPromRunnable.
     */
    public NdPromOperationManager getPromOperationManager();

    /**
     * NdPromWorkspaceModifyOperation calls this through an entry's project to get both its modify
     * rule and the runner for execute().
     */
    public NdPromWorkspaceOperationManager getPromWorkspaceOperationManager();

    public NdWorkspaceOperationManager getWorkspaceOperationManager();
}
