/*
 * Adapts a file-backed local repository for use with a version control tool. The constructor wraps
 * the given connection in an NdFileRepository for the parent class and stores the version manager
 * settings in a new NdRepositoryConfig, which getRepositoryConfig hands back. The other methods
 * give fixed answers. The repository reports itself as versioned with no cached status, returns a
 * fresh default authorization manager on each call and an empty filter array, and returns null for
 * the lock managers, version managers, workspace user and credentials.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.local.NdLocalRepository;

class ScmRepository extends NdLocalRepository {
    private NdRepositoryConfig repositoryConfig;

    public NdRepositoryConfig getRepositoryConfig() {
        return this.repositoryConfig;
    }

    public ScmRepository(
        NdFileRepositoryConnection connection,
        NdRepositoryVersionManagerConfig versionConfig) throws NdRepositoryException {
        // The parent class receives a new NdFileRepository built around the connection. The
        // configuration object is created here and is assigned nowhere else, so
        // getRepositoryConfig always returns this same instance.
        super(new NdFileRepository(connection));
        this.repositoryConfig = new NdRepositoryConfig();
        this.repositoryConfig.setRepositoryVersionManagerConfig(versionConfig);
    }

    public void addWorkspaceListener(NdWorkspaceListener listener) {
    }

    public void removeWorkspaceListener(NdWorkspaceListener listener) {
    }

    public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager() throws NdRepositoryException {
        // A new default authorization manager is built on every call, so two callers never get the
        // same instance.
        return new NdRepositoryDefaultAuthorizationManager();
    }

    public NdRepositoryImplicitLockManager getImplicitLockManager() throws NdRepositoryException {
        // Callers get null from both lock manager getters, and also from the version manager,
        // system admin, workspace user and credentials getters below.
        return null;
    }

    public NdRepositoryExplicitLockManager getExplicitLockManager() throws NdRepositoryException {
        return null;
    }

    public NdWorkspaceVersionManager getWorkspaceVersionManager() {
        return null;
    }

    public void setWorkspaceVersionManager(NdWorkspaceVersionManager versionManager) {
    }

    public NdRepositoryVersionSystemAdmin getRepositoryVersionSystemAdmin() {
        return null;
    }

    public void setRepositoryVersionSystemAdmin(NdRepositoryVersionSystemAdmin systemAdmin) {
    }

    public NdVersioningSystemVersionManager getSystemVersionManager() {
        return null;
    }

    public void setSystemVersionManager(NdVersioningSystemVersionManager manager) {
    }

    public void addEntryFilter(NdRepositoryEntryFilter filter) {
    }

    public NdRepositoryEntryFilter[] getEntryFilters() {
        // A new empty array is returned each time, and addEntryFilter keeps nothing, so no filter
        // is ever listed here.
        return new NdRepositoryEntryFilter[0];
    }

    public String getWorkspaceUser() {
        return null;
    }

    public boolean isVersioned() {
        // Always true, while isVersionStatusCached always returns false whatever
        // setVersionStatusCached received.
        return true;
    }

    public boolean isVersionStatusCached() {
        return false;
    }

    public void setVersionStatusCached(boolean isVersionStatusCached) {
    }

    public void enablePersistentVersionManagerConnection(boolean enabled) throws NdRepositoryException {
    }

    public void setCredentialsProvider(NdCredentialsProvider credentialsProvider) {
    }

    public NdCredentialsProvider getCredentialsProvider() {
        return null;
    }
}
