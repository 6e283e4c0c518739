/*
 * Holds the settings for reaching a repository over RMI and turns them into two argument tables.
 * getConnectionArgs keys its table with the underscore connection tags, and getRmiArgs keys its
 * table with the dotted names sent to the server. Values come either from a map given to the
 * constructor or from the setters. Both tables are built on first call and then cached, so setter
 * calls made afterwards do not reach a table that is already built. When no initial context
 * factory is set, both builders and its getter fill in the JNDI RMI registry context factory and
 * store it in the field. isSameWorkspace matches URL, server and repository name, while equals
 * also needs the superclass check and a matching repository key.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

public class NdRmiRepositoryConnection extends NdAbstractRepositoryConnection implements NdWorkspaceConnection {
    private String rmiUrl;
    private String repositoryKey;
    private String rmiServer;
    private String initialContextFactory;
    private String protocal;
    private String clientDesp;
    private NdWorkspaceConnection workspaceConnection;
    /**
     * Either the map handed to the constructor, kept as given, or a table built by
     * getConnectionArgs.
     */
    private Hashtable connectionArgs;
    /**
     * Cache for getRmiArgs; null until its first call.
     */
    private Hashtable rmiArgs;
    /**
     * Cache for getSystemDescription, or a value stored directly by its setter.
     */
    private String systemDescription;

    public
    NdRmiRepositoryConnection() {
    }

    public
    NdRmiRepositoryConnection(Hashtable connArgs) {
        // The map is kept as it is, so getConnectionArgs later returns this same map instead of
        // building one from the fields; a null map throws NullPointerException on the next line.
        connectionArgs = connArgs;
        // Username, password and repository name are read with literal underscore keys, and the
        // URL, key, server and client description with tags from NdRmiRepositoryConstants; a
        // missing key leaves its value null.
        setUser((String)connArgs.get("com_quarilix_repository_username"));
        setPassword((String)connArgs.get("com_quarilix_repository_password"));
        rmiUrl = (String)connArgs.get(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_RMI_URL_TAG);
        repositoryKey = (String)connArgs.get(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_KEY_TAG);
        rmiServer = (String)connArgs.get(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_RMI_SERVER_TAG);
        clientDesp = (String)connArgs.get(NdRmiRepositoryConstants.REPOSITORY_CONNECTION_CLIENT_DESP_TAG);
        setRepositoryName((String)connArgs.get("com_quarilix_repository_repositoryname"));
    }

    public String
    getSystemDescription() {
        // Built once from text looked up by key: the RmiRepository text for the repository name,
        // which is wrapped in the RmiRepositoryAt text together with URL and server when a URL is
        // set. A cached or directly set value is returned unchanged.
        if (systemDescription == null) {
            systemDescription = NdStrings.getString("RmiRepository",
                                                    getRepositoryName());
            if (rmiUrl != null) {
                systemDescription = NdStrings.getString("RmiRepositoryAt",
                                                        systemDescription,
                                                        rmiUrl, rmiServer);
            }
        }
        return systemDescription;
    }

    public void
    setSystemDescription(String sysDesp) {
        systemDescription = sysDesp;
    }

    public String
    getRmiRepositoryKey() {
        return repositoryKey;
    }

    public void
    setRmiRepositoryKey(String repKey) {
        repositoryKey = repKey;
    }

    public String
    getRmiUrl() {
        return rmiUrl;
    }

    public void
    setRmiUrl(String url) {
        rmiUrl = url;
    }

    public String
    getRmiServer() {
        return rmiServer;
    }

    public void
    setRmiServer(String servName) {
        rmiServer = servName;
    }

    public String
    getInitialContextFactory() {
        // Defaults to the JNDI RMI registry context factory and stores it, so later calls and both
        // argument builders see the same value.
        if (initialContextFactory == null) {
            initialContextFactory =
                "com.sun.jndi.rmi.registry.RegistryContextFactory";
        }
        return initialContextFactory;
    }

    public void
    setInitialContextFactory(String icf) {
        initialContextFactory = icf;
    }

    public String
    getClientDesp() {
        return clientDesp;
    }

    public void
    setClientDesp(String clDesp) {
        clientDesp = clDesp;
    }

    public String
    getProtocal() {
        return protocal;
    }

    public void
    setProtocal(String p) {
        protocal = p;
    }

    public NdRepositoryAdminFactory
    getRepositoryAdminFactory() {
        return null;
    }

    public NdWorkspaceConnection
    getWorkspaceConnection() {
        return workspaceConnection;
    }

    public void
    setWorkspaceConnection(NdWorkspaceConnection connection) {
        workspaceConnection = connection;
    }

    /**
     * The same connection, or an RMI connection to the same URL, server and repository name; user
     * and password do not matter.
     */
    public boolean
    isSameWorkspace(NdWorkspaceConnection other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NdRmiRepositoryConnection)) {
            return false;
        }
        NdRmiRepositoryConnection rmiConn = (NdRmiRepositoryConnection)other;
        // Unlike equals, the repository key and the credentials play no part in this match.
        return NdBaseObject.areEqual(rmiUrl, rmiConn.getRmiUrl())
            && NdBaseObject.areEqual(rmiServer, rmiConn.getRmiServer())
            && NdBaseObject.areEqual(getRepositoryName(), rmiConn.getRepositoryName());
    }

    public boolean
    isLocalRepositoryEnabled() {
        return false;
    }

    // Arguments handed to the RMI repository server, built once and cached.
    Hashtable
    getRmiArgs() {
        // Only non-empty values are added, so a null or empty name, key, user, password, URL,
        // client description or server leaves its key out. For example, repository name main with
        // an empty user gives a name entry and a context factory entry but no user id.
        if (rmiArgs == null) {
            String repoName;
            rmiArgs = new Hashtable();
            repoName = getRepositoryName();
            if (repoName != null && repoName.length() > 0) {
                rmiArgs.put("com.quarilix.repository.base.repositoryname",
                            repoName);
            }
            if (repositoryKey != null && repositoryKey.length() > 0) {
                rmiArgs.put(NdRmiRepositoryConstants.RMI_REPOSITORY_KEY,
                            repositoryKey);
            }
            if (getUser() != null && getUser().length() > 0) {
                rmiArgs.put(NdRmiRepositoryConstants.RMI_CLIENT_USER_ID,
                            getUser());
            }
            if (getPassword() != null && getPassword().length() > 0) {
                rmiArgs.put(NdRmiRepositoryConstants.RMI_CLIENT_USER_PASSWORD,
                            getPassword());
            }
            if (rmiUrl != null && rmiUrl.length() > 0) {
                rmiArgs.put("com.quarilix.repository.connection.url",
                            rmiUrl);
            }
            // The context factory entry is always present: a null or empty field is first replaced
            // by the registry factory default, and that default is also written back to the field.
            if (initialContextFactory != null &&
                initialContextFactory.length() > 0) {
                rmiArgs.put(NdRmiRepositoryConstants.RMI_INITIAL_CONTEXT,
                            initialContextFactory);
            } else {
                initialContextFactory =
                    "com.sun.jndi.rmi.registry.RegistryContextFactory";
                rmiArgs.put(NdRmiRepositoryConstants.RMI_INITIAL_CONTEXT,
                            initialContextFactory);
            }
            if (clientDesp != null && clientDesp.length() > 0) {
                rmiArgs.put(NdRmiRepositoryConstants.RMI_CLIENT_INFORMATION,
                            clientDesp);
            }
            if (rmiServer != null && rmiServer.length() > 0) {
                rmiArgs.put(NdRmiRepositoryConstants.RMI_SERVER_NAME,
                            rmiServer);
            }
        }
        return rmiArgs;
    }

    public Hashtable
    getConnectionArgs() {
        // Built only when no map came in through the constructor; it uses the underscore tags, and
        // empty values are skipped as in getRmiArgs.
        if (connectionArgs == null) {
            connectionArgs = new Hashtable();

            if (rmiUrl != null && rmiUrl.length() > 0) {
                connectionArgs.put(NdRmiRepositoryConstants
                                   .REPOSITORY_CONNECTION_RMI_URL_TAG,
                                   rmiUrl);
            }
            if (repositoryKey != null && repositoryKey.length() > 0) {
                connectionArgs.put(NdRmiRepositoryConstants
                                   .REPOSITORY_CONNECTION_KEY_TAG,
                                   repositoryKey);
            }
            if (rmiServer != null && rmiServer.length() > 0) {
                connectionArgs.put(NdRmiRepositoryConstants
                                   .REPOSITORY_CONNECTION_RMI_SERVER_TAG,
                                   rmiServer);
            }
            if (getUser() != null && getUser().length() > 0) {
                connectionArgs.put("com_quarilix_repository_username", getUser());
            }
            if (getPassword() != null && getPassword().length() > 0) {
                connectionArgs.put("com_quarilix_repository_password",
                                   getPassword());
            }
            if (clientDesp != null && clientDesp.length() > 0) {
                connectionArgs.put(NdRmiRepositoryConstants
                                   .REPOSITORY_CONNECTION_CLIENT_DESP_TAG,
                                   clientDesp);
            }
            // As in getRmiArgs, a missing factory is given the default and written back to the
            // field before it is stored under its tag.
            if (initialContextFactory != null &&
                initialContextFactory.length() > 0) {
                connectionArgs.put(NdRmiRepositoryConstants
                                   .RMI_INITIAL_CONTEXT_FACTORY_TAG,
                                   initialContextFactory);
            } else {
                initialContextFactory =
                    "com.sun.jndi.rmi.registry.RegistryContextFactory";
                connectionArgs.put(NdRmiRepositoryConstants
                                   .RMI_INITIAL_CONTEXT_FACTORY_TAG,
                                   initialContextFactory);
            }
        }
        return connectionArgs;
    }

    public String
    getRepositoryClassName() {
        return "com.quarilix.repository.rmi.NdRmiRepository";
    }

    public boolean
    equals(NdRepositoryConnection conn) {
        NdRmiRepositoryConnection rmiConn;
        // Checks run in order and stop at the first failure: type, superclass equality, then
        // server, URL and key. Each of those three must be non-null on this side and equal to the
        // other's value. So two connections with equal server and URL but a null key here compare
        // false.
        if (!(conn instanceof NdRmiRepositoryConnection)) {
            return false;
        }
        if (!super.equals(conn)) {
            return false;
        }
        rmiConn = (NdRmiRepositoryConnection)conn;
        if (rmiServer == null) {
            return false;
        }
        if (!rmiServer.equals(rmiConn.getRmiServer())) {
            return false;
        }
        if (rmiUrl == null) {
            return false;
        }
        if (!rmiUrl.equals(rmiConn.getRmiUrl())) {
            return false;
        }
        if (repositoryKey == null) {
            return false;
        }
        if (!repositoryKey.equals(rmiConn.getRmiRepositoryKey())) {
            return false;
        }
        return true;
    }
}
