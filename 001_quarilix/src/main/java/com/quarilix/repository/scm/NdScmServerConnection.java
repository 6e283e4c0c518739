/*
 * Holds the settings for an SCM repository connection: server URL, home and workspace folders,
 * branch, provider, credentials and two factories built from class names. The Hashtable
 * constructor reads the known keys into fields and inherited setters. getConnectionArgs later
 * rebuilds a table from those fields, and keys it does not know are dropped. That table and the
 * system description are each built on first use and cached, so setters called afterwards do not
 * change them.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;

import java.util.Hashtable;

public class NdScmServerConnection extends NdAbstractRepositoryConnection implements
        NdVersioningRepositoryConnection {

    public static final java.lang.String SCM_CONNECTION_URL = "com_quarilix_"
            + "scm_connection_url";

    public static final java.lang.String SCM_CONNECTION_REPOSITORY_HOME_FOLDER = "com_quarilix"
            + "_scm_connection_repository_home_folder";

    public static final java.lang.String SCM_CONNECTION_BRANCH = "com_quarilix_scm"
            + "_connection_branch";

    public static final java.lang.String SCM_VERSION_SYSTEM_ADMIN_CLASS = "com_quarilix_"
            + "scm_version_system_admin_class";

    public static final java.lang.String SCM_SYSTEM_VERSION_MANAGER_CLASS = "com_quarilix_scm_"
            + "system_version_manager_class";

    public static final java.lang.String SCM_WORKSPACE_VERSION_MANAGER_CLASS = "com_quarilix_scm_"
            + "workspace_version_manager_class";

    public static final java.lang.String SCM_CONNECTION_PROVIDER = "com_quarilix_scm_"
            + "connection_provider";

    public static final java.lang.String SCM_CONNECTION_WORKSPACE_FOLDER = "com_quarilix_"
            + "scm_connection_workspace_folder";

    private String serverUrl;

    private String repositoryHomeFolder;

    private String workspaceFolder;

    private String branch;

    /**
     * Built lazily by getConnectionArgs; the table given to the constructor is never stored here.
     */
    private Hashtable connectionArgs;

    private boolean disableMultipleCommands;

    /**
     * Cached after the first getSystemDescription call unless it is replaced through
     * setSystemDescription.
     */
    private String systemDescription;

    private boolean persistCredentials;

    private String versionManagerClass;

    private String scmProvider;

    private NdRepositoryVersionSystemAdminFactory repositoryVersionSystemAdminFactory;

    private NdVersioningSystemVersionManagerFactory versioningSystemVersionManagerFactory;

    public NdScmServerConnection() {
    }

    public NdScmServerConnection(Hashtable args) {
        loadConnectionArgs(args);
    }

    /**
     * Expects a non-null table and reads each key that is present; absent keys leave the field
     * unset. Only the URL is trimmed here, and the branch goes through setBranch's trimming, while
     * other values are stored as given. Username, repository name and password go to inherited
     * setters.
     */
    private void loadConnectionArgs(Hashtable connectionArgs) {
        if (connectionArgs.get(SCM_CONNECTION_URL) != null) {
            serverUrl = ((String) connectionArgs.get(SCM_CONNECTION_URL)).trim();
        }

        if (connectionArgs.get(SCM_CONNECTION_REPOSITORY_HOME_FOLDER) != null) {
            repositoryHomeFolder = (String) connectionArgs.get(SCM_CONNECTION_REPOSITORY_HOME_FOLDER);
        }

        if (connectionArgs.get(SCM_CONNECTION_BRANCH) != null) {
            setBranch((String) connectionArgs.get(SCM_CONNECTION_BRANCH));
        }

        if (connectionArgs.get("com_quarilix_repository_username") != null) {
            setUser((String) connectionArgs.get("com_quarilix_repository_username"));
        }

        if (connectionArgs.get("com_quarilix_repository_repositoryname") != null) {
            setRepositoryName((String) connectionArgs.get("com_quarilix_repository_repositoryname"));
        }

        if (connectionArgs.get("com_quarilix_repository_password") != null) {
            setPassword((String) connectionArgs.get("com_quarilix_repository_password"));
        }

        if (connectionArgs.get(SCM_VERSION_SYSTEM_ADMIN_CLASS) != null) {
            // The class names become factories here; getConnectionArgs turns them back into names
            // through getJavaName.
            setRepositoryVersionSystemAdminFactory(new NdRepositoryVersionSystemAdminFactory(
                    (String) connectionArgs.get(SCM_VERSION_SYSTEM_ADMIN_CLASS)));
        }

        if (connectionArgs.get(SCM_WORKSPACE_VERSION_MANAGER_CLASS) != null) {
            setVersionManagerClass((String) connectionArgs.get(SCM_WORKSPACE_VERSION_MANAGER_CLASS));
        }

        if (connectionArgs.get(SCM_SYSTEM_VERSION_MANAGER_CLASS) != null) {
            setVersioningSystemVersionManagerFactory(new NdVersioningSystemVersionManagerFactory(
                    (String) connectionArgs.get(SCM_SYSTEM_VERSION_MANAGER_CLASS)));
        }

        if (connectionArgs.get(SCM_CONNECTION_PROVIDER) != null) {
            setScmProvider((String) connectionArgs.get(SCM_CONNECTION_PROVIDER));
        }

        if (connectionArgs.get(SCM_CONNECTION_WORKSPACE_FOLDER) != null) {
            setWorkspaceFolder((String) connectionArgs.get(SCM_CONNECTION_WORKSPACE_FOLDER));
        }
    }

    /**
     * Keeps "credentialsProvider" out of the configuration and leaves every other attribute to the
     * inherited rule.
     */
    public boolean useInConfig(String attr) {
        if ("credentialsProvider".equals(attr)) {
            return false;
        }

        return super.useInConfig(attr);
    }

    /**
     * Starts from the "SCMRepository" text with the repository name. It switches to
     * "SCMRepositoryAt" only when both the server URL and the home folder are set, with that text,
     * the URL and the folder as its three arguments. Values set after the first call are not
     * reflected.
     */
    public String getSystemDescription() {
        if (systemDescription == null) {
            String abstractDescription = NdStrings.formatWithOneArg("SCMRepository",
                    getRepositoryName());
            systemDescription = abstractDescription;

            if (serverUrl != null && repositoryHomeFolder != null) {
                systemDescription = NdStrings.formatWithThreeArgs("SCMRepositoryAt", abstractDescription, serverUrl,
                        repositoryHomeFolder);
            }
        }
        return systemDescription;
    }

    public void setSystemDescription(String systemDescription) {
        this.systemDescription = systemDescription;
    }

    public String getVersionManagerClass() {
        return versionManagerClass;
    }

    public void setVersionManagerClass(String versionManagerClass) {
        this.versionManagerClass = versionManagerClass;
    }

    public String getScmProvider() {
        return scmProvider;
    }

    public void setScmProvider(String scmProvider) {
        this.scmProvider = scmProvider;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Unlike loading from a table, this stores the URL without trimming.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getWorkspaceFolder() {
        return workspaceFolder;
    }

    public void setWorkspaceFolder(String workspaceFolder) {
        this.workspaceFolder = workspaceFolder;
    }

    public String getRepositoryHomeFolder() {
        return repositoryHomeFolder;
    }

    public void setRepositoryHomeFolder(String repositoryHomeFolder) {
        this.repositoryHomeFolder = repositoryHomeFolder;
    }

    public String getBranch() {
        return branch;
    }

    /**
     * Trims the branch and turns a blank one into null: "  main " becomes "main", and "   "
     * becomes null, so getConnectionArgs then omits the key.
     */
    public void setBranch(String branch) {
        if (branch != null) {
            branch = branch.trim();
            if (branch.length() == 0) {
                branch = null;
            }
        }

        this.branch = branch;
    }

    public NdRepositoryVersionSystemAdminFactory getRepositoryVersionSystemAdminFactory() {
        return repositoryVersionSystemAdminFactory;
    }

    public void setRepositoryVersionSystemAdminFactory(NdRepositoryVersionSystemAdminFactory repositoryVersionSystemAdminFactory) {
        this.repositoryVersionSystemAdminFactory = repositoryVersionSystemAdminFactory;
    }

    public NdVersioningSystemVersionManagerFactory getVersioningSystemVersionManagerFactory() {
        return versioningSystemVersionManagerFactory;
    }

    public void setVersioningSystemVersionManagerFactory(NdVersioningSystemVersionManagerFactory versioningSystemVersionManagerFactory) {
        this.versioningSystemVersionManagerFactory = versioningSystemVersionManagerFactory;
    }

    public void setDisableMultipleCommands(boolean disableMultipleCommands) {
        this.disableMultipleCommands = disableMultipleCommands;
    }

    public boolean getDisableMultipleCommands() {
        return disableMultipleCommands;
    }

    /**
     * Writes only non-null values, including the password, and writes factories as their class
     * names. It always adds the connection class key with this object's runtime class name. The
     * table is built once and returned as the same instance afterwards, so later setter calls do
     * not reach it.
     */
    public Hashtable getConnectionArgs() {
        if (connectionArgs == null) {
            connectionArgs = new Hashtable();

            if (serverUrl != null) {
                connectionArgs.put(SCM_CONNECTION_URL, serverUrl);
            }

            if (branch != null) {
                connectionArgs.put(SCM_CONNECTION_BRANCH, branch);
            }

            if (repositoryHomeFolder != null) {
                connectionArgs.put(SCM_CONNECTION_REPOSITORY_HOME_FOLDER, repositoryHomeFolder);
            }

            if (workspaceFolder != null) {
                connectionArgs.put(SCM_CONNECTION_WORKSPACE_FOLDER, workspaceFolder);
            }

            if (getRepositoryName() != null) {
                connectionArgs.put("com_quarilix_repository_repositoryname", getRepositoryName());
            }

            if (getUser() != null) {
                connectionArgs.put("com_quarilix_repository_username", getUser());
            }

            if (getPassword() != null) {
                connectionArgs.put("com_quarilix_repository_password", getPassword());
            }

            if (scmProvider != null) {
                connectionArgs.put(SCM_CONNECTION_PROVIDER, scmProvider);
            }

            if (versionManagerClass != null) {
                connectionArgs.put(SCM_WORKSPACE_VERSION_MANAGER_CLASS, versionManagerClass);
            }

            if (versioningSystemVersionManagerFactory != null) {
                connectionArgs.put(SCM_SYSTEM_VERSION_MANAGER_CLASS,
                        versioningSystemVersionManagerFactory.getJavaName());
            }

            if (repositoryVersionSystemAdminFactory != null) {
                connectionArgs.put(SCM_VERSION_SYSTEM_ADMIN_CLASS,
                        repositoryVersionSystemAdminFactory.getJavaName());
            }

            connectionArgs.put(
                    "com_quarilix_repository_connectionclass",
                    getClass().getName());
        }

        return connectionArgs;
    }

    public void setPersistCredentials(boolean persistCredentials) {
        this.persistCredentials = persistCredentials;
    }

    /**
     * @return Returns the persistCredentials.
     */
    public boolean isPersistCredentials() {
        return persistCredentials;
    }
}
