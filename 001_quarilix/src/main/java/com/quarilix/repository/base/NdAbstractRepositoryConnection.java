package com.quarilix.repository.base;

import com.quarilix.repository.config.NdAbstractRepositoryConfigItem;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.credentials.NdBaseCredentials;
import com.quarilix.util.credentials.NdBaseCredentialsFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * The class <CODE>NdAbstractRepositoryConnection</CODE> is there for connection to the repository using special <CODE>NdRepositoty</CODE> implementations
 * which must inherit this class.
 * 
 * @see com.quarilix.repository.base.NdRepository
 */
public abstract class NdAbstractRepositoryConnection extends NdAbstractRepositoryConfigItem implements NdRepositoryConnection, Serializable {
    /**
     * Persists with the connection; also kept in step with user and password through setUser,
     * setPassword and setCredentials.
     */
    private String name;
    private String repositoryName;
    private String user;
    private String password;
    private NdBaseCredentials credentials;
    private NdBaseCredentialsFactory credentialsFactory;
    private boolean localRepositoryEnabled = true;
    /**
     * Transient, so it is not written when serialized; readObject restores it only when the stream
     * supplies one, otherwise it is null afterwards.
     */
    private transient NdClassLoadingContext classLoadingContext;
    private NdCredentialsProvider credentialsProvider;
    
    public NdCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }
    public void setCredentialsProvider(NdCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }
    
    /**
     * Restores the transient class loading context from streams that implement
     * NdClassLoadingContextProvider; with any other stream it stays null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in instanceof NdClassLoadingContextProvider) {
            classLoadingContext = ((NdClassLoadingContextProvider) in).getClassLoadingContext();
        }
    }

    /**
     * Does nothing when user and password are both null, so credentials can stay null. Otherwise
     * it always builds user/password credentials, even when only one of the two is set.
     */
    private void initCredentials() {
        if (user == null && password == null) {
            return;
        }
        credentials = new NdUserPasswordCredentials();
        ((NdUserPasswordCredentials) credentials).setPassword(password);
        ((NdUserPasswordCredentials) credentials).setUser(user);
    }
    
    /**
     * Returns the name of this repository connection.
     * 
     * @see NdRepositoryConnection#getName()
     */
    public String getName() {
        return name;
    }
    
    /**
     * Sets the name of this repository connection.
     * 
     * @see NdRepositoryConnection#setName(String)
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Returns the repository name.
     * 
     * @see NdRepositoryConnection#getRepositoryName()
     */
    public String getRepositoryName() {
        return repositoryName;
    }
    
    /**
     * Sets the repository name.
     * 
     * @see NdRepositoryConnection#setRepositoryName(String)
     */
    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    /**
     * Returns the user id that should be used to authenticate to the repository.
     */
    public String getUser() {
        return user;
    }
    
    /**
     * Sets the user id that should be used to authenticate to the repository.
     * 
     * The repository connection's credentials and the properties user and password are sinchronized:
     * If the credentials are changed then the user property is updated and vice versa. User property
     * and credentials are just different interfaces to the credentials information in a repository 
     * connection.
     * 
     * @throws NdRepositoryRuntimeException If the credentials exist and are not of the type NdUserCredentials.
     */
    public void setUser(String user) {
        // The type check throws before this.user is assigned, so on failure the field and the
        // credentials stay unchanged and in step.
        if (credentials != null) {
            if (!(credentials instanceof NdUserCredentials)) {
                throw new NdRepositoryRuntimeException(NdStrings.get("CouldNotSetUserToNonUserCredentials"));
            }
            ((NdUserCredentials) credentials).setUser(user);
        }
        this.user = user;
        // Credentials are created only when none exist yet; setting a null user never creates
        // them.
        if (credentials == null && user != null) {
            initCredentials();
        }
    }
    
    /**
     * Returns the password that should be used to authenticate to the repository.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Sets the password that should be used to authenticate to the repository.
     * 
     * The repository connection's credentials and the properties user and password are sinchronized:
     * If the credentials are changed then the password property is updated and vice versa. User property
     * and credentials are just different interfaces to the credentials information in a repository 
     * connection.
     * 
     * @throws NdRepositoryRuntimeException If the credentials exist and are not of the type NdUserPasswordCredentials.
     */
    public void setPassword(String password) {
        // Same ordering as setUser: the type check throws before the password field changes.
        if (credentials != null) {
            if (!(credentials instanceof NdUserPasswordCredentials)) {
                throw new NdRepositoryRuntimeException(NdStrings.get("CouldNotSetPasswordToNonPasswordCredentials"));
            }
            ((NdUserPasswordCredentials) credentials).setPassword(password);
        }
        this.password = password;
        if (credentials == null && password != null) {
            initCredentials();
        }
    }
    
    /**
     * Built lazily from user and password, so the result is still null when both are null.
     */
    public NdBaseCredentials getCredentials() {
        if (credentials == null) {
            initCredentials();
        }
        return credentials;
    }
    
    public void setCredentials(NdBaseCredentials credentials) {
        this.credentials = credentials;
        // Tested before NdUserCredentials so that an object of both types also copies its
        // password. Credentials of any other type leave user and password as they were.
        if (credentials instanceof NdUserPasswordCredentials) {
            user = ((NdUserPasswordCredentials) credentials).getUser();
            password = ((NdUserPasswordCredentials) credentials).getPassword();
        } else if (credentials instanceof NdUserCredentials) {
            user = ((NdUserCredentials) credentials).getUser();
        } else if (credentials == null) {
            user = null;
            password = null;
        }
    }
    
    /**
     * Returns the factory used to create default credentials for the connection 
     * or null if no such factory is available.
     * 
     * @return The factory used to create default credentials for the connection.
     */
    public NdBaseCredentialsFactory getCredentialsFactory() {
        return credentialsFactory;
    }

    /**
     * Returns the arguments of this connection.
     */
    public abstract Hashtable getConnectionArgs();
    
    /**
     * Sets the <CODE>Classloader</CODE> kontext for all requests to the repository referred by
     * this connection.
     */
    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext) {
        this.classLoadingContext = classLoadingContext;
    }
    
    /**
     * Returns the <CODE>Classloader</CODE> context for all requests to the repository referred by
     * this connection.
     */
    public NdClassLoadingContext getClassLoadingContext() {
        return classLoadingContext;
    }

    public void setCredentialsFactory(NdBaseCredentialsFactory credentialsFactory) {
        this.credentialsFactory = credentialsFactory;
    }
    
    /**
     * Properties for which this returns false are not taken from or written to the configuration.
     */
    public boolean useInConfig(String propName) {
        if ("classLoadingContext".equals(propName)) { // Can't be resolved via config
            return false;
        }
        if ("user".equals(propName) || "password".equals(propName)) {
            // getCredentials may create credentials from user or password as a side effect, so
            // once either is set these two properties are excluded.
            if (getCredentials() != null) {
                return false;
            }
        }
        if ("systemDescription".equals(propName)) {
            return false;
        }
        if ("credentialsProvider".equals(propName)) {
            return false;
        }
        return true;
    }

    public void enableLocalRepository(boolean localRepositoryEnabled) {
        this.localRepositoryEnabled = localRepositoryEnabled;
    }
    
    public boolean isLocalRepositoryEnabled() {
        return localRepositoryEnabled;
    }
    
    /**
     * Uses only repositoryName, which equals also compares. For example, repositoryName "a" gives
     * "a".hashCode(). With a null repositoryName it returns 0.
     */
    public int hashCode() {
        if (repositoryName != null && name != null) {
            return repositoryName.hashCode();
        } else if (repositoryName != null) {
            return repositoryName.hashCode();
        } else if (name != null) {
            return 0;
        } else {
            return 0;
        }
    }
    
    public boolean equals(Object object) {
        if (object instanceof NdRepositoryConnection) {
            return equals((NdRepositoryConnection) object);
        } else {
            return false;
        }
    }
    
    /**
     * Compares user, password and repositoryName only; name is not compared. The argument must not
     * be null.
     */
    public boolean equals(NdRepositoryConnection connection) {
        if (user != null) {
            if (!user.equals(connection.getUser())) {
                return false;
            }
        } else if (connection.getUser() != null) {
            return false;
        }
        // A null and an empty password count as the same, so a connection with "" equals one with
        // no password.
        if (password != null && password.length() > 0) {
            if (!password.equals(connection.getPassword())) {
                return false;
            }
        } else if (connection.getPassword() != null && connection.getPassword().length() > 0) {
            return false;
        }
        if (repositoryName != null) {
            if (!repositoryName.equals(connection.getRepositoryName())) {
                return false;
            }
        } else if (connection.getRepositoryName() != null) {
            return false;
        }
        return true;
    }
}
