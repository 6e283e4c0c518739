package com.quarilix.repository.config;

import com.quarilix.repository.base.NdVersioningRepositoryConnection;

/**
 * Construct a Repository Version Manager
 *
 *
 **/

public class NdRepositoryVersionManagerConfig extends NdAbstractRepositoryConfigItem
{
    /**
     * Property key strings exposed as constants; this class itself never reads them.
     */
    public static final String PRIVATE_WORKSPACE_SUPPORTED = "com.quarilix.repository.version.private.workspace.support";
    public static final String IMPERSONATE = "com.quarilix.repository.version.impersonate";

    /**
     * Key for the version manager class name; like the two keys above, it is not read within this
     * class.
     */
    public static final String REPOSITORY_VERSION_MANAGER_CLASS = "com.quarilix.repository.version.manager.class";

    /**
     * Null until setRepositoryVersionManagerFactory is called, as the getter's comment allows.
     */
    private NdRepositoryVersionManagerFactory repositoryVersionManagerFactory;
    private NdVersioningRepositoryConnection versioningRepositoryConnection;
    /**
     * Defaults to false until set, as does impersonate.
     */
    private boolean privateWorkspaceSupported;
    private String name;
    private String workspaceUser;
    private boolean impersonate;

    /**
     * Get the factory.
     * @return The repository version manager factory, or null.
     */

    public NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory() {
        return repositoryVersionManagerFactory;
    }

    /**
     * Set the factory
     * @param repositoryVersionManagerFactory The factory.
     */

    public void setRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory repositoryVersionManagerFactory) {
        this.repositoryVersionManagerFactory = repositoryVersionManagerFactory;
    }

    /**
     * Get the repository name.
     * @return The name.
     */

    public String getName() {
        return name;
    }

    /**
     * Set the repository name.
     * @param name The name.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the private workspace supported flag
     * @return The flag.
     */

    public boolean isPrivateWorkspaceSupported() {
        return privateWorkspaceSupported;
    }

    /**
     * Set the private workspace supported flag.
     * @param privateWorkspaceSupported The flag.
     */

    public void setPrivateWorkspaceSupported(boolean privateWorkspaceSupported) {
        this.privateWorkspaceSupported = privateWorkspaceSupported;
    }

    /**
     * Set the repository connection.
     * @param versioningRepositoryConnection The connection.
     */

    public void setVersioningRepositoryConnection(NdVersioningRepositoryConnection versioningRepositoryConnection) {
        this.versioningRepositoryConnection = versioningRepositoryConnection;
    }

    /**
     * Get the repository connection.
     * @return The connection.
     */

    public NdVersioningRepositoryConnection getVersioningRepositoryConnection() {
        return versioningRepositoryConnection;
    }

    /**
     * Set the workspace user.
     * @param workspaceUser The workspace user.
     */

    public void setWorkspaceUser(String workspaceUser) {
        this.workspaceUser = workspaceUser;
    }

    /**
     * Get the workspace user.
     * @return The workspace user.
     */

    public String getWorkspaceUser() {
        return workspaceUser;
    }

    /**
    * Get the impersonate flag.
    * @return The impersonate flag for workspace user.
    */
    public boolean isImpersonate() {
        return impersonate;
    }

    /**
     * Set the impersonate flag.
     * @param impersonate The impersonate flag for workspace user.
     */
    public void setImpersonate(boolean impersonate) {
        this.impersonate = impersonate;
    }

    /**
     * Every property takes part in the configuration; the property name is ignored.
     */
    public boolean useInConfig(String propertyName) {
        return true;
    }
}
