/*
 * Wraps an ordinary NdRepositoryConnection so that it can act as the versioning connection to an
 * attic repository. Credentials, credentials factory, user, password and system description are
 * forwarded to the wrapped connection when one is set, and are held locally otherwise. The
 * repository name is kept on both. The admin and version manager factories are static and name the
 * native implementations by class name. For configuration output, reserved credential keys are
 * refused and the connection args carry a persist-credentials flag.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;
import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Versioning repository connection backed by a native repository connection.
 */
public class NdNativeVersioningRepositoryConnection extends
        NdAbstractRepositoryConnection implements
        NdVersioningRepositoryConnection, NdDynObjFilePathConsumer {

    /**
     * The wrapped connection. While it is null, most accessors fall back to local fields or
     * superclass values.
     */
    private NdRepositoryConnection repositoryConnection;
    private String label;
    /**
     * Defaults to true. createRepositoryWorkspace clears the credentials before writing when this
     * is false, and getConnectionArgs records its value.
     */
    private boolean persistCredentials = true;
    /**
     * Shared by all instances; each factory names its implementation class as a string.
     */
    private static NdRepositoryVersionSystemAdminFactory repositoryVersionSystemAdminFactory = new NdRepositoryVersionSystemAdminFactory(
            "com.quarilix.repository.generic.version.NdNativeRepositoryVersionSystemAdmin");
    private static NdVersioningSystemVersionManagerFactory versioningSystemVersionManagerFactory = new NdVersioningSystemVersionManagerFactory(
            "com.quarilix.repository.generic.version.NdNativeVersioningSystemVersionManager");
    private String baseFilePath;

    private String systemDescription;
    /**
     * Used only while no wrapped connection is set; otherwise the wrapped connection's credentials
     * are used.
     */
    private NdBaseCredentials credentials2;
    private NdBaseCredentialsFactory credentialsFactory2;

    /**
     * Argument names that useInConfig refuses, which keeps credentials, the provider and the
     * repository name out of config output.
     */
    private String reservedKeys[] = {
            "user",
            "password",
            "credentials",
            "credentialsFactory",
            "repositoryName",
            "credentialsProvider"};

    /**
     * Built on the first call to getConnectionArgs and returned unchanged on later calls.
     */
    private Hashtable connectionArgs;

    public NdNativeVersioningRepositoryConnection() {
        this(null, null);
    }

    /**
     * Reads the provider from con before delegating, so a null con throws NullPointerException
     * here.
     */
    public NdNativeVersioningRepositoryConnection(NdRepositoryConnection con) {
        this(con, con.getCredentialsProvider());
    }

    /**
     * When no provider is given, the wrapped connection's provider is used. The superclass
     * provider is set only when one is found, so passing two nulls leaves it untouched.
     */
    public NdNativeVersioningRepositoryConnection(NdRepositoryConnection con,
                                                  NdCredentialsProvider prov) {
        if (con != null && prov == null) {
            prov = con.getCredentialsProvider();
        }
        if (prov != null) {
            super.setCredentialsProvider(prov);
        }
        setRepositoryConnection(con);
    }

    /**
     * Computed on the first call and cached. It is the wrapped connection's description, or a
     * formatted message with the repository name when there is no wrapped connection.
     */
    public String getSystemDescription() {
        if (systemDescription == null) {
            if (repositoryConnection != null) {
                systemDescription = repositoryConnection.getSystemDescription();
            } else {
                systemDescription = NdStrings.formatOne("BVSVersioningRepository",
                        getRepositoryName());
            }
        }
        return systemDescription;
    }

    public void setSystemDescription(String systemDescription) {
        if (repositoryConnection != null) {
            repositoryConnection.setSystemDescription(systemDescription);
        } else {
            this.systemDescription = systemDescription;
        }
    }

    public NdBaseCredentials getCredentials() {
        return repositoryConnection != null ? repositoryConnection
                .getCredentials() : credentials2;
    }

    public void setCredentials(NdBaseCredentials credentials) {
        if (repositoryConnection != null) {
            repositoryConnection.setCredentials(credentials);
        } else {
            this.credentials2 = credentials;
        }
    }

    public NdBaseCredentialsFactory getCredentialsFactory() {
        return repositoryConnection != null ? repositoryConnection
                .getCredentialsFactory() : credentialsFactory2;
    }

    public void setCredentialsFactory(NdCredentialsFactory credentialsFactory) {
        if (repositoryConnection != null) {
            this.repositoryConnection.setCredentialsFactory(credentialsFactory);
        } else {
            this.credentialsFactory2 = credentialsFactory;
        }
    }

    public NdRepositoryVersionSystemAdminFactory getRepositoryVersionSystemAdminFactory() {
        return repositoryVersionSystemAdminFactory;
    }

    public NdVersioningSystemVersionManagerFactory getVersioningSystemVersionManagerFactory() {
        return versioningSystemVersionManagerFactory;
    }

    public NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    /**
     * Also adopts the wrapped connection's class-loading context, or clears the context when the
     * wrapped connection is null.
     */
    public void setRepositoryConnection(NdRepositoryConnection repositoryConnection) {
        this.repositoryConnection = repositoryConnection;
        if (this.repositoryConnection != null) {
            setClassLoadingContext(this.repositoryConnection
                    .getClassLoadingContext());
        } else {
            setClassLoadingContext(null);
        }
    }

    /**
     * The name set on this connection wins, and the wrapped connection's name is used only when
     * this one is null.
     */
    public String getRepositoryName() {
        if (super.getRepositoryName() != null) {
            return super.getRepositoryName();
        } else if (repositoryConnection != null) {
            return repositoryConnection.getRepositoryName();
        }
        return null;
    }

    /**
     * Sets the name on both this connection and the wrapped one, so either getter path returns it.
     */
    public void setRepositoryName(String repName) {
        super.setRepositoryName(repName);
        if (repositoryConnection != null) {
            repositoryConnection.setRepositoryName(repName);
        }
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The wrapped connection's user comes first. If that user is null, the superclass value is
     * used, so a user set before a connection was wrapped can still be returned.
     */
    public String getUser() {
        String user = null;
        if (repositoryConnection != null) {
            user = repositoryConnection.getUser();
        }
        if (user == null) {
            user = super.getUser();
        }
        return user;
    }

    /**
     * With a wrapped connection, only the wrapped connection's user is changed.
     */
    public void setUser(String user) {
        if (repositoryConnection != null) {
            repositoryConnection.setUser(user);
        } else {
            super.setUser(user);
        }
    }

    /**
     * Same lookup order as getUser: the wrapped connection's password first, then the superclass
     * value when that is null.
     */
    public String getPassword() {
        String passwd = null;
        if (repositoryConnection != null) {
            passwd = repositoryConnection.getPassword();
        }
        if (passwd == null) {
            passwd = super.getPassword();
        }
        return passwd;
    }

    public void setPassword(String passwd) {
        if (repositoryConnection != null) {
            repositoryConnection.setPassword(passwd);
        } else {
            super.setPassword(passwd);
        }
    }

    public void setPersistCredentials(boolean persistCredentials) {
        this.persistCredentials = persistCredentials;
    }

    public boolean isPersistCredentials() {
        return persistCredentials;
    }

    /**
     * Two native versioning connections are equal when their wrapped connections are equal. A null
     * wrapped connection on this side throws NullPointerException.
     */
    public boolean equals(NdRepositoryConnection object) {
        if (object instanceof NdNativeVersioningRepositoryConnection) {
            return getRepositoryConnection()
                    .equals(
                            (((NdNativeVersioningRepositoryConnection) object)
                                    .getRepositoryConnection()));
        } else {
            return false;
        }
    }

    /**
     * Only stores the path and never throws the declared IOException.
     */
    public void updateBaseFilePath(String path) throws IOException {
        this.baseFilePath = path;
    }

    public String obtainBaseFilePath() {
        return baseFilePath;
    }

    /**
     * Keys the superclass rejects stay rejected. Of the keys it accepts, any reserved key is also
     * rejected; for example, "password" returns false.
     */
    public boolean useInConfig(String arg) {
        boolean val = super.useInConfig(arg);
        if (val) {
            for (int i = 0; i < reservedKeys.length; i++) {
                if (reservedKeys[i].equals(arg)) {
                    return false;
                }
            }
        } else {
            return val;
        }
        return val;
    }

    /**
     * On the first call, the wrapped connection's table is used when it has one, and a new table
     * is created otherwise. The persist flag is put into that table. Later calls return the cached
     * table, and the flag does not follow later setPersistCredentials calls.
     */
    public Hashtable getConnectionArgs() {
        if (connectionArgs == null) {
            connectionArgs = new Hashtable();
            if (repositoryConnection != null
                    && repositoryConnection.getConnectionArgs() != null) {
                connectionArgs = repositoryConnection.getConnectionArgs();
            }
            // The flag is stored as the string "true" or "false".
            if (persistCredentials) {
                connectionArgs
                        .put(
                                "com_quarilix_repository_persist_credentials",
                                "true");
            } else {
                connectionArgs
                        .put(
                                "com_quarilix_repository_persist_credentials",
                                "false");
            }
        }
        return connectionArgs;
    }
}
