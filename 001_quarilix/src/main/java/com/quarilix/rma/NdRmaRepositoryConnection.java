/*
 * Prepares and opens a repository connection from the configured user, password, directory and
 * workspace settings, and wraps the resulting connection context in an NdRmaRepository.
 * connectToRepository needs a repository connection to be set first. It resolves relative folders
 * against the application root and applies credentials. When private workspaces are supported,
 * prepareConnectionArgs writes createWorkspace and useOriginalConnectionArgs flags into the live
 * connection arguments. These flags route control to createConnectionContext, which creates a
 * workspace and connects, or to connectToLocalRepository, which reuses one. Both paths connect
 * through connectManager while holding the NdRomConnectionManager.class lock.
 */
package com.quarilix.rma;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.base.NdRepositoryVersionUserIdNotFoundException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProperties;
import com.quarilix.util.NdRuntimeInitializer;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Connection to a Repository. The connectToRepository method builds a connection to a Repository for the provided
 * arguments, creating a private workspace for the user when needed.
 */
public class NdRmaRepositoryConnection {


    /**
     * Gates the whole workspace-selection step in connectToRepository; when false,
     * prepareConnectionArgs is never called and the connection is used with its original
     * arguments.
     */
    private boolean privateWorkspaceSupported;
    /**
     * When true, a user equal to defaultRmaUser keeps the default arguments, and other users may
     * have a per-user ".connection" file read from connectionRootDir.
     */
    private boolean connectToCurrentWorkspaceForCurrentUser;
    /**
     * Consulted after connecting to an existing workspace, and in createConnectionContext when the
     * named workspace already existed, to decide whether updateWorkspaces runs.
     */
    private boolean updateWorkspaceOnConnect;
    /**
     * Prefix for relative repository and workspace folders; a separator is appended when missing
     * before the relative path is joined to it.
     */
    private String appContextRootDir;
    private String connectionRootDir;
    /**
     * Template for a file workspace folder; it may contain %username% or
     * %com_quarilix_repository_username%, otherwise the user name is appended as a subfolder.
     */
    private String workspaceDir;
    /**
     * Template for a non-file workspace name; without a username placeholder, "_" and the user
     * name are appended, so "ws" becomes "ws_alice".
     */
    private String workspaceBaseName;
    private String rmaUserName;
    private String rmaPassword;
    /**
     * Compared case-insensitively with the login name in prepareConnectionArgs.
     */
    private String defaultRmaUser;
    /**
     * Its connection argument table is shared state: prepareConnectionArgs writes flags into it,
     * connectToRepository reads and removes them, and the other methods read clones of it.
     */
    private NdRepositoryConnection repositoryConnection = null;
    /**
     * Passed to the connection managers and workspace creation; its user and password are cleared
     * after a wrapped runtime failure, and it is reset after a failed local connect.
     */
    private NdRMACredentialsProvider rmaCredentialsProvider;
    private String projectLocationAsString;
    /**
     * Iterated by updateWorkspaces, so it must be set whenever workspaces are updated on connect.
     */
    private String[] allowedProjectLocations;
    /**
     * When set, given to user/password credentials of newly built workspace and base connections.
     */
    private NdEncryptionManager configuredEncryptionManager;
    /**
     * Read by connectManager only when authorizationEnabled is also true.
     */
    private String authorizationManagerClassName = null;
    private boolean authorizationEnabled = false;

    static {
        // Runs once when the class is loaded, before any instance can connect.
        NdRuntimeInitializer.initialize();
    }

    /**
     * Returns a path to the project location.
     * 
     * @return a path to the project location
     */
    public String getProjectLocationAsString() {
        return projectLocationAsString;
    }

    /**
     * Sets a path to the project location
     * 
     * @param projectLocationAsString
     *            a path to the project location
     */
    public void setProjectLocationAsString(String projectLocationAsString) {
        this.projectLocationAsString = projectLocationAsString;
    }

    /**
     * Returns an array of allowed project locations
     * 
     * @return an array of allowed project locations
     */
    public String[] getAllowedProjectLocations() {
        return allowedProjectLocations;
    }

    /**
     * Sets an array of allowed project locations
     * 
     * @param allowedProjectLocations
     *            an array of allowed project locations
     */
    public void setAllowedProjectLocations(String[] allowedProjectLocations) {
        this.allowedProjectLocations = allowedProjectLocations;
    }

    /**
     * Returns the credentials provider for the RMA Repository
     * 
     * @return the credentials provider
     */
    public NdRMACredentialsProvider getRmaCredentialsProvider() {
        return rmaCredentialsProvider;
    }

    /**
     * Sets the credentials provider for the RMA Repository
     * 
     * @param rmaCredentialsProvider
     *            the credentials provider
     */
    public void setRmaCredentialsProvider(NdRMACredentialsProvider rmaCredentialsProvider) {
        this.rmaCredentialsProvider = rmaCredentialsProvider;
    }

    /**
     * Indicates whether private workspace is supported.
     * 
     * @return 'true' if private workspace is supported, 'false' otherwise
     * @see #setPrivateWorkspaceSupported(boolean)
     */
    public boolean isPrivateWorkspaceSupported() {
        return privateWorkspaceSupported;
    }

    /**
     * Sets whether private workspace is supported.
     * 
     * @param privateWorkspaceSupported
     *            indicates whether private workspace is supported
     * @see #isPrivateWorkspaceSupported()
     */
    public void setPrivateWorkspaceSupported(boolean privateWorkspaceSupported) {
        this.privateWorkspaceSupported = privateWorkspaceSupported;
    }

    /**
     * When 'true', connecting uses the current workspace of the current user.
     * 
     * @return 'true' if current workspace for a current user support is enabled, 'false' otherwise
     * @see #setConnectToCurrentWorkspaceForCurrentUser(boolean)
     */
    public boolean isConnectToCurrentWorkspaceForCurrentUser() {
        return connectToCurrentWorkspaceForCurrentUser;
    }

    /**
     * Sets whether current workspace for a current user support is enabled. When 'true', connecting uses the current
     * workspace of the current user.
     * 
     * @param connectToCurrentWorkspaceForCurrentUser
     *            indicates whether current workspace for a current user support is enabled
     * @see #isConnectToCurrentWorkspaceForCurrentUser()
     */
    public void setConnectToCurrentWorkspaceForCurrentUser(boolean connectToCurrentWorkspaceForCurrentUser) {
        this.connectToCurrentWorkspaceForCurrentUser = connectToCurrentWorkspaceForCurrentUser;
    }

    /**
     * Returns the repository connection.
     * 
     * @return the repository connection
     * @see #setRepositoryConnection(NdRepositoryConnection)
     */
    public NdRepositoryConnection getRepositoryConnection() {
        return repositoryConnection;
    }

    /**
     * Sets the repository connection.
     * 
     * @param repositoryConnection
     *            the repository connection
     * @see #getRepositoryConnection()
     */
    public void setRepositoryConnection(NdRepositoryConnection repositoryConnection) {
        this.repositoryConnection = repositoryConnection;
    }

    /**
     * Returns path to a root application directory.
     * 
     * @return a reference to the valid <code>String</code> object
     */
    public String getAppContextRootDir() {
        return appContextRootDir;
    }

    /**
     * Sets path to a root application directory. This directory is placed before relative repository paths.
     * 
     * @param appContextRootDir
     *            a reference to the valid <code>String</code> object
     */
    public void setAppContextRootDir(String appContextRootDir) {
        this.appContextRootDir = appContextRootDir;
    }

    /**
     * Returns the user name for the repository connection.
     * 
     * @return a reference to the valid <code>String</code> object
     */
    public String getRmaUserName() {
        return rmaUserName;
    }

    /**
     * Sets an user name for the repository connection.
     * 
     * @param rmaUserName
     *            a reference to the valid <code>String</code> object
     */
    public void setRmaUserName(String rmaUserName) {
        this.rmaUserName = rmaUserName;
    }

    /**
     * Returns the default user name.
     * 
     * @return a reference to the valid <code>String</code> object
     * @see #setDefaultRmaUser(String)
     */
    public String getDefaultRmaUser() {
        return defaultRmaUser;
    }

    /**
     * Sets the default user name.
     * 
     * @param defaultRmaUser
     *            a reference to the valid <code>String</code> value
     */
    public void setDefaultRmaUser(String defaultRmaUser) {
        this.defaultRmaUser = defaultRmaUser;
    }

    /**
     * Returns the password for the repository connection.
     * 
     * @return a reference to the valid <code>String</code> object
     */
    public String getRmaPassword() {
        return rmaPassword;
    }

    /**
     * Sets a password for the repository connection.
     * 
     * @param rmaPassword
     *            a reference to the valid <code>String</code> object
     */
    public void setRmaPassword(String rmaPassword) {
        this.rmaPassword = rmaPassword;
    }

    /**
     * Returns a root directory for connections. Connection files are read from this directory. Name of a connection
     * file consists of a user name with extension '.connection'.
     * 
     * @return a reference to the valid <code>String</code> object
     */
    public String getConnectionRootDir() {
        return connectionRootDir;
    }

    /**
     * Sets a root directory for connections. Connection files are read from this directory. Name of a connection file
     * consists of a user name with extension '.connection'.
     * 
     * @param connectionRootDir
     *            a reference to the valid <code>String</code> object
     */
    public void setConnectionRootDir(String connectionRootDir) {
        this.connectionRootDir = connectionRootDir;
    }

    /**
     * Returns a root directory for workspace.
     * 
     * @return a reference to the valid <code>String</code> object
     */
    public String getWorkspaceDir() {
        return workspaceDir;
    }

    /**
     * Sets a root directory for workspace.
     * 
     * @param workspaceDir
     *            a reference to the valid <code>String</code> object
     */
    public void setWorkspaceDir(String workspaceDir) {
        this.workspaceDir = workspaceDir;
    }

    /**
     * Returns a workspace base name.
     * 
     * @return a reference to the valid <code>String</code> object
     */
    public String getWorkspaceBaseName() {
        return workspaceBaseName;
    }

    /**
     * Sets a workspace base name.
     * 
     * @param workspaceBaseName
     *            a reference to the valid <code>String</code> object
     */
    public void setWorkspaceBaseName(String workspaceBaseName) {
        this.workspaceBaseName = workspaceBaseName;
    }

    /**
     * Informs that whenever connection is made to an existing workspace, the workspace should be updated.
     * 
     * @return 'true' if autoupdating is enabled, 'false' otherwise
     * @see #setUpdateWorkspaceOnConnect(boolean)
     */
    public boolean isUpdateWorkspaceOnConnect() {
        return updateWorkspaceOnConnect;
    }

    /**
     * Sets whether whenever connection is made to an existing workspace, the workspace should be updated.
     * 
     * @param updateWorkspaceOnConnect
     *            indicates whether connection is made to an existing workspace, the workspace should be updated
     * @see #isUpdateWorkspaceOnConnect()
     */
    public void setUpdateWorkspaceOnConnect(boolean updateWorkspaceOnConnect) {
        this.updateWorkspaceOnConnect = updateWorkspaceOnConnect;
    }

    /**
     * Set the repository authorization manager class name. If this method is not called, null is used, and no
     * repository authorization manager is set when connecting to the repository.
     * 
     * @param authorizationManagerClassName
     *            a reference to the valid String object
     */
    public void setAuthorizationManagerClassName(String authorizationManagerClassName) {
        this.authorizationManagerClassName = authorizationManagerClassName;
    }

    /**
     * Get the repository authorization manager class name.
     * 
     * @return a reference to the valid String object
     */
    public String getAuthorizationManagerClassName() {
        return authorizationManagerClassName;
    }

    /**
     * Enable or disable the use of a repository authorization manager.
     * 
     * @param authorizationEnabled
     *            true if authorization should be enabled, false if authorization should be disabled
     */
    public void setAuthorizationEnabled(boolean authorizationEnabled) {
        this.authorizationEnabled = authorizationEnabled;
    }

    /**
     * Indicates whether use of a repository authorization manager is enabled or disabled.
     * 
     * @return true if authorization is enabled, otherwise false
     */
    public boolean isAuthorizationEnabled() {
        return authorizationEnabled;
    }

    /**
     * Deletes the folder named by the base location argument of the live connection, which
     * prepareConnectionArgs may have just created. It clones the argument table before the lookup.
     * A missing argument means there is nothing to delete, and a repository failure during
     * deletion is rethrown unchecked.
     */
    private void deleteBaseLocation() {

        String baseLocation = (String) ((Hashtable) getRepositoryConnection().getConnectionArgs().clone())
                .get("com.quarilix.repository.file.baselocation");
        
        if (baseLocation != null) {
            try {
                NdRepositoryUtil.deleteDirectoryOrFile(baseLocation);
            } catch (NdRepositoryException e) {
                throw new NdWrappedRuntimeException(e);
            }
        }
    }

    /**
     * Connects to an object repository using the configured repository connection, user, password and workspace
     * settings. When private workspaces are supported, a workspace for the user is created or reused.
     * 
     * @return a reference to the valid wrapper for the Repository project tree
     * @throws NdRMAException
     *             if the connection could not be made
     */
    public NdRmaRepository connectToRepository() throws NdRMAException {

        // Throws when no repository connection has been set, so every later
        // getRepositoryConnection() call in this method returns a non-null value.
        assertRepositoryConnectionHasNotBeenSet();

        RmaEntryUtil.initAppDir(getAppContextRootDir());

        boolean createWorkspace = false;
        boolean useOriginalConnectionArgs = true;

        // A relative file repository folder is made absolute against the application root. For
        // example, an app root of "/srv/app" and folder "repo" give "/srv/app/repo" on a system
        // whose separator is '/'.
        if (getRepositoryConnection() instanceof NdFileRepositoryConnection) {
            String repositoryFolder = ((NdFileRepositoryConnection) getRepositoryConnection()).getRepositoryFolder();
            if (repositoryFolder != null && !RmaEntryUtil.isAbsolutePath(repositoryFolder)) {
                String appDir = getAppContextRootDir();

                if (!appDir.endsWith(File.separator)) {
                    appDir = appDir + File.separator;
                }
                ((NdFileRepositoryConnection) getRepositoryConnection()).setRepositoryFolder(appDir + repositoryFolder);
            }
        }

        // A blank user name or password is stored as null instead of as an empty value.
        String rmaUserName = getRmaUserName();
        if (RmaEntryUtil.isNonBlank(rmaUserName)) {
            getRepositoryConnection().setUser(rmaUserName);
        } else {
            getRepositoryConnection().setUser(null);

        }

        String rmaPassword = getRmaPassword();
        if (RmaEntryUtil.isNonBlank(rmaPassword)) {
            getRepositoryConnection().setPassword(rmaPassword);
        } else {
            getRepositoryConnection().setPassword(null);
        }

        // prepareConnectionArgs stores its two decisions as "true"/"false" strings in the live
        // argument table. They are read here and then removed so they do not stay among the
        // connection arguments; an absent value parses as false.
        if (isPrivateWorkspaceSupported()) {
            prepareConnectionArgs();
            Hashtable connectionArgs = getRepositoryConnection().getConnectionArgs();

            createWorkspace = Boolean.valueOf((String) connectionArgs.get("createWorkspace"));
            connectionArgs.remove("createWorkspace");

            useOriginalConnectionArgs = Boolean.valueOf((String) connectionArgs.get("useOriginalConnectionArgs"));
            connectionArgs.remove("useOriginalConnectionArgs");
        }

        // A newly created workspace goes straight to createConnectionContext with update enabled.
        // Otherwise the existing or original repository is used, followed by an optional update of
        // the allowed project locations.
        NdRomConnectionContext connectionContext;
        try {
            if (createWorkspace)
            {
                connectionContext = createConnectionContext(true);
            } else {
                connectionContext = connectToLocalRepository(useOriginalConnectionArgs);
                if (isUpdateWorkspaceOnConnect()) {
                    updateWorkspaces(connectionContext);

                }
            }
        } catch (NdRmaAuthenticationRequiredException e) {
            // Removes the base location folder created for the new workspace before the
            // authentication request is passed on, so a later attempt starts without a partial
            // folder.
            if (createWorkspace) {

                deleteBaseLocation();
            }

            throw e;
        }

        // A provider that still reports required credentials after connecting is treated as a
        // failed authentication, with the same cleanup of a freshly created workspace folder.
        if (getRmaCredentialsProvider() != null && getRmaCredentialsProvider().isCredentialsRequired()) {
            if (createWorkspace) {

                deleteBaseLocation();

            }
            throw new NdRmaAuthenticationRequiredException();
        }

        return NdRmaRepositoryFactory.connectToRepository(connectionContext);
    }

    /**
     * Visits every allowed project location in order. An NdRMAException or NdRomRuntimeException
     * at one location is caught, so the remaining locations are still processed and nothing is
     * thrown from the loop.
     */
    private void updateWorkspaces(NdRomConnectionContext connectionContext) throws NdRMAException {
        String[] projectLocations = getAllowedProjectLocations();

        for (int i = 0; i < projectLocations.length; i++) {
            try {
                updateWorkspaceAt(connectionContext, projectLocations[i]);
            } catch (NdRMAException e) {
                if (e.getSourceThrowable() instanceof NdPromAuthorizationException) {
                }
            } catch (NdRomRuntimeException f) {
                if (f.getException() instanceof NdPromAuthorizationException) {
                }
            }
        }
    }

    /**
     * Connects to an existing workspace, or to the repository itself, and returns its context with
     * the workspace version status cache enabled. A clone of the argument table is used so the
     * live table is not changed. When the expected workspace folder is missing, it creates the
     * workspace instead.
     */
    private NdRomConnectionContext connectToLocalRepository(boolean useOriginalConnectionArgs) throws NdRMAException {
        NdRomConnectionContext context = null;
        Hashtable connectionArgs = (Hashtable) getRepositoryConnection().getConnectionArgs().clone();

        String baseLocation = (String) connectionArgs.get("com.quarilix.repository.file.baselocation");

        // true when the workspace folder under the base location does not exist yet
        boolean alreadyExists = false;
        try {
            NdRomConnectionManager manager = null;
            // Holding the class-wide lock serializes building class loading contexts and managers
            // across all instances; createConnectionContext takes the same lock, which is allowed
            // because Java monitors are reentrant.
            synchronized (NdRomConnectionManager.class) {

                NdClassLoadingContext clctx = NdExtensibleClassLoadingContextSupport
                        .tryNewExtensibleClassLoadingContext(null, new NdDefaultClassLoadingContext());

                getRepositoryConnection().setClassLoadingContext(clctx);

                NdWorkspaceConnection sourceConnection = NdRomFactory
                        .asWorkspaceConnection(getRepositoryConnection());

                // The original arguments connect directly through the source connection. The other
                // branch is reached only when the file branch of prepareConnectionArgs found an
                // existing workspace folder, because the non-file branch always also sets
                // createWorkspace and so never gets here. That is why the cast to
                // NdFileRepositoryConnection holds.
                if (useOriginalConnectionArgs) {
                    manager = NdRomFactory.newRepositoryConnectionManager(sourceConnection,
                            getRmaCredentialsProvider());
                } else {
                    String repositoryName = sourceConnection.getRepositoryName();
                    // The folder is the base location plus the repository name, for example
                    // "/ws/alice" + separator + "main".
                    String repositoryFolder = baseLocation + File.separator + repositoryName;
                    alreadyExists = false;
                    File root = new File(repositoryFolder);
                    if (!root.exists() || !root.isDirectory()) {
                        alreadyExists = true;
                    }

                    if (alreadyExists) {
                        // No folder yet: the workspace is created and connected without the
                        // initial update; the return leaves the synchronized block normally.
                        return createConnectionContext(false);
                    } else {
                        connectionArgs.remove("com.quarilix.repository.file.baselocation");
                        ((NdFileRepositoryConnection) sourceConnection).setRepositoryFolder(repositoryFolder);
                    }
                    manager = NdRomFactory.newRepositoryConnectionManager(sourceConnection,
                            getRmaCredentialsProvider());
                }

                connectManager(manager);

                context = manager.getConnectionContext();

                context.enableWorkspaceVersionStatusCache(true);
            }
        } catch (NdRomException exc) {
            // An authentication request buried in the wrapped exception chain is rethrown
            // unchanged so callers can ask for credentials. Any other failure resets the provider
            // and deletes the base location when the workspace folder was missing.
            Throwable rct = NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
            NdRmaAuthenticationRequiredException arEx;

            rct = NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
            if (rct instanceof NdRmaAuthenticationRequiredException) {
                arEx = (NdRmaAuthenticationRequiredException) rct;
                throw arEx;
            }
            if (getRmaCredentialsProvider() != null) {
                getRmaCredentialsProvider().reset();
            }
            if (baseLocation != null && alreadyExists) {
                try {
                    NdRepositoryUtil.deleteDirectoryOrFile(baseLocation);
                } catch (NdRepositoryException e) {
                    throw new NdWrappedRuntimeException(e);
                }
            }

            // Normally the failure message is kept. When the chain is a factory exception caused
            // by an InvocationTargetException whose target is
            // NdRepositoryVersionUserIdNotFoundException, that target's message is used instead.
            String message = exc.getMessage();
            if (exc.getSourceThrowable() instanceof NdRepositoryFactoryException) {
                NdRepositoryFactoryException repositoryFactoryException = (NdRepositoryFactoryException) exc
                        .getSourceThrowable();
                if (repositoryFactoryException.getSourceThrowable() instanceof InvocationTargetException) {
                    InvocationTargetException invocationTargetException = (InvocationTargetException) repositoryFactoryException
                            .getSourceThrowable();
                    if (invocationTargetException.getTargetException() instanceof NdRepositoryVersionUserIdNotFoundException) {
                        message = invocationTargetException.getTargetException().getMessage();
                    }
                }
            }

            throw new NdRMAException(message);
        }
        return context;
    }

    /**
     * Fills the connection arguments that decide whether a private workspace is created or an existing one is used.
     */
    private void prepareConnectionArgs() throws NdRMAException {
        // Works on the live argument table, not a clone, because connectToRepository reads the
        // flags back from it. The defaults are no new workspace and the original arguments.
        Hashtable connectionArgs = getRepositoryConnection().getConnectionArgs();

        connectionArgs.put("createWorkspace", ProjectConstants.falseString);
        connectionArgs.put("useOriginalConnectionArgs", ProjectConstants.trueString);

        String userName = getRmaUserName();
        boolean isFileRepositoryConnection = getRepositoryConnection() instanceof NdFileRepositoryConnection;
        // A file connection without a user name connects to the repository folder itself with
        // populate set; any other connection type requires a user name.
        if (userName == null || userName.trim().length() == 0) {

            if (isFileRepositoryConnection) {
                connectionArgs.remove("com.quarilix.repository.file.baselocation");
                connectionArgs.put("com.quarilix.repository.file.populate", ProjectConstants.trueString);
            } else {
                throw new NdRmaViewErrorMessageException(NdStrings.getString("UserNameIsRequired"));
            }
        } else {
            // The default user keeps the original arguments when connecting to the current
            // workspace.
            if (isConnectToCurrentWorkspaceForCurrentUser()
                    && userName.equalsIgnoreCase(getDefaultRmaUser())) {
                return;
            }
            InputStream connectionInputStream = null;

            // The connection file is looked up only for single-segment names, so a user name
            // cannot point outside the connection root. For example, root "/data/conn" and user
            // "alice" give "/data/conn/alice.connection".
            if (isConnectToCurrentWorkspaceForCurrentUser() && isSinglePathSegment(userName)) {
                String rootDir;
                try {
                    rootDir = new File(getConnectionRootDir()).getCanonicalPath();
                } catch (IOException e) {
                    throw new NdWrappedRuntimeException(e);
                }
                String connectionFileName = rootDir + "/" + userName + ".connection";
                connectionInputStream = RmaEntryUtil.readFileStream(connectionFileName);
            }

            // Without a connection file stream, a private workspace is prepared: a folder for file
            // connections, or a new named workspace for other connection types.
            if (connectionInputStream == null) {
                if (isFileRepositoryConnection) {
                    if (!isSinglePathSegment(userName)) {
                        String message = NdStrings.formatOne("CouldNotCreateWorkspaceBaseLocation",
                                userName);
                        throw new NdRmaViewErrorMessageException(message);
                    }
                    String workspaceDir = getWorkspaceDir();
                    // The part after the last underscore is "username", so the workspace folder
                    // may name the user either as %username% or as
                    // %com_quarilix_repository_username%.
                    String usernamePart = "com_quarilix_repository_username".substring("com_quarilix_repository_username".lastIndexOf('_') + 1);

                    // Without a username placeholder, the user name becomes a subfolder: "/ws" and
                    // "alice" give "/ws" + separator + "alice".
                    if ((workspaceDir.indexOf("%" + usernamePart + "%") == -1) &&
                            (workspaceDir.indexOf("%com_quarilix_repository_username%") == -1)) {
                        workspaceDir = workspaceDir + File.separator + userName;
                    }

                    // The user name and password are stored under their argument keys so
                    // expandPlaceholders can resolve %username% through its prefixed lookup.
                    if ("com_quarilix_repository_username".length() > 0 && getRmaUserName() != null) {
                        connectionArgs.put("com_quarilix_repository_username", getRmaUserName());
                    }

                    if ("com_quarilix_repository_password".length() > 0 && getRmaPassword() != null) {
                        connectionArgs.put("com_quarilix_repository_password", getRmaPassword());
                    }

                    workspaceDir = expandPlaceholders(workspaceDir, connectionArgs);

                    String workspaceLocation;
                    try {
                        // Canonicalizing resolves relative parts before both separator kinds are
                        // mapped to the platform separator.
                        workspaceLocation = new File(workspaceDir).getCanonicalPath();
                    } catch (IOException e) {
                        throw new NdWrappedRuntimeException(e);
                    }
                    workspaceLocation = workspaceLocation.replace('/', File.separatorChar);
                    workspaceLocation = workspaceLocation.replace('\\', File.separatorChar);
                    File dir = new File(workspaceLocation);
                    // A missing folder that mkdirs creates marks the workspace as new, so
                    // connectToRepository takes the creation path. An existing folder leaves
                    // createWorkspace false, and connectToLocalRepository reuses it from the base
                    // location.
                    if (!dir.exists() || !dir.isDirectory()) {
                        if (new File(workspaceLocation).mkdirs()) {
                            connectionArgs.put("createWorkspace", ProjectConstants.trueString);
                        } else {
                            String message = NdStrings.formatOne("CouldNotCreateWorkspaceBaseLocation",
                                    userName);
                            throw new NdRmaViewErrorMessageException(message);
                        }
                    }
                    // Points later steps at the workspace folder, and turns off the original
                    // arguments so connectToLocalRepository builds the path under this base
                    // location.
                    connectionArgs.put("com.quarilix.repository.file.baselocation", workspaceLocation);
                    connectionArgs.put("useOriginalConnectionArgs", ProjectConstants.falseString);
                } else {

                    // Non-file repositories get a named workspace instead of a folder. With base
                    // name "ws" and user "alice" the name becomes "ws_alice" before expansion.
                    String workspaceBaseName = getWorkspaceBaseName();
                    String usernamePart = "com_quarilix_repository_username".substring("com_quarilix_repository_username".lastIndexOf('_') + 1);

                    if ((workspaceBaseName.indexOf("%" + usernamePart + "%") == -1) &&
                            (workspaceBaseName.indexOf("%com_quarilix_repository_username%") == -1)) {
                        workspaceBaseName = workspaceBaseName + "_" + userName;
                    }

                    if (getRmaUserName() != null) {
                        connectionArgs.put("com_quarilix_repository_workspaceuser", getRmaUserName());
                    }
                    if (getRmaPassword() != null) {
                        connectionArgs.put("com_quarilix_repository_workspacepassword", getRmaPassword());
                    }
                    // newWorkspaceName is later read by createConnectionContext, which takes its
                    // presence to mean a named workspace rather than a folder under a base
                    // location.
                    connectionArgs
                            .put("newWorkspaceName",
                                    expandPlaceholders(workspaceBaseName, connectionArgs));
                    connectionArgs.put("useOriginalConnectionArgs", ProjectConstants.falseString);
                    connectionArgs.put("createWorkspace", ProjectConstants.trueString);
                }
            } else {
                // A connection file for a file repository sets the repository folder from its
                // workspacefolder property, falling back to repositoryfolder. A relative value is
                // resolved against the application root as in connectToRepository.
                if (isFileRepositoryConnection) {
                    NdProperties connectionProps = new NdProperties();
                    try {
                        connectionProps.load(connectionInputStream);
                        String workspaceLocation = connectionProps.getProperty("com_quarilix_repository_workspacefolder");

                        if (workspaceLocation == null || workspaceLocation.length() == 0) {
                            workspaceLocation = connectionProps.getProperty("com_quarilix_repository_repositoryfolder");
                        }
                        if (workspaceLocation != null && workspaceLocation.length() > 0 &&
                                getRepositoryConnection() instanceof NdFileRepositoryConnection) {
                            if (!RmaEntryUtil.isAbsolutePath(workspaceLocation)) {
                                String appDir = getAppContextRootDir();

                                if (!appDir.endsWith(File.separator)) {
                                    appDir = appDir + File.separator;
                                }
                                workspaceLocation = appDir + workspaceLocation;
                            }
                            ((NdFileRepositoryConnection) getRepositoryConnection())
                                    .setRepositoryFolder(workspaceLocation);
                        }
                    } catch (IOException e) {
                        throw new NdRMAException(e);
                    } finally {
                        // Closing happens in finally, so the stream is released whether loading
                        // succeeded or failed.
                        if (connectionInputStream != null) {
                            try {
                                connectionInputStream.close();
                            } catch (IOException closeException) {
                                throw new NdRMAException(closeException);
                            }
                        }
                    }
                }
                // The default flags stay, so the connection proceeds with its original, possibly
                // re-pointed, arguments.
                return;
            }
        }
    }

    /**
     * Creates the workspace (unless it already exists) and connects to it.
     */
    private NdRomConnectionContext createConnectionContext(boolean doUpdate) throws NdRMAException {
        // Works on a clone of the live arguments and removes the base location and workspace name
        // from it, so neither reaches the new workspace connection. With doUpdate true, a newly
        // created workspace has its root updated, and an existing one gets updateWorkspaces when
        // that is enabled.
        boolean isImpersonatedMode = false;
        Hashtable connectionArgs = (Hashtable) (getRepositoryConnection().getConnectionArgs().clone());
        isImpersonatedMode = NdRMAConstants.STRING_TRUE.equals(
                connectionArgs.get("_@cm_com.quarilix.repository.version.impersonate"));

        String baseLocation = (String) connectionArgs.get("com.quarilix.repository.file.baselocation");
        connectionArgs.remove("com.quarilix.repository.file.baselocation");

        String newProjectName = (String) connectionArgs.get("newWorkspaceName");
        connectionArgs.remove("newWorkspaceName");

        // No workspace name means the file case, where prepareConnectionArgs created a folder
        // under the base location; only that folder is deleted if creation fails.
        boolean cleanupOnFailure = (newProjectName == null);

        Hashtable connectionManagerArgs = new Hashtable();

        // arguments prefixed with "_@cm_" belong to the base repository connection
        Enumeration keys = connectionArgs.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith("_@cm_")) {
                connectionManagerArgs.put(key.substring("_@cm_"
                        .length()), connectionArgs.get(key));
                connectionArgs.remove(key);
            }
        }
        // A relative base repository folder is placed under the live connection's repositoryfolder
        // argument when that is non-blank. It is then canonicalized and expressed relative to the
        // JVM working directory ("user.dir") through NdIOUtil.getRelativePath.
        if (connectionManagerArgs.get("com_quarilix_repository_repositoryfolder") != null) {
            String repositoryLocation = (String) connectionManagerArgs.get("com_quarilix_repository_repositoryfolder");
            
            if (!RmaEntryUtil.isAbsolutePath(repositoryLocation)) {
                Object fileConnectionRepositoryLocation = getRepositoryConnection()
                        .getConnectionArgs().get(
                                "com_quarilix_repository_repositoryfolder");
                
                if (fileConnectionRepositoryLocation != null &&
                        !fileConnectionRepositoryLocation.toString().trim().equals("")) {
                    repositoryLocation = fileConnectionRepositoryLocation + File.separator +
                            repositoryLocation;
                }
                
                File repositoryLocationFile = new File(repositoryLocation);
                
                try {
                    repositoryLocation = repositoryLocationFile.getCanonicalPath();
                } catch (IOException ex) {
                    throw new NdRMAException(ex);
                }
                String userDirectory = NdSystemProperties.getSystemProperty("user.dir");
                
                repositoryLocation = NdIOUtil.getRelativePath(userDirectory, repositoryLocation);
                
                connectionManagerArgs.put("com_quarilix_repository_repositoryfolder",
                        repositoryLocation);
            }
        }
        NdRomConnectionContext connectionContext = null;

        // Set to 1 only when a named workspace is found by checkRepositoryExists; 0 means the
        // workspace is created here.
        int alreadyExists = 0;

        try {
            NdRomConnectionManager connectionManager = null;
            synchronized (NdRomConnectionManager.class) {
                NdClassLoadingContext clCtx = NdExtensibleClassLoadingContextSupport
                        .tryNewExtensibleClassLoadingContext(null, new NdDefaultClassLoadingContext());
                NdWorkspaceConnection connection = NdRomFactory.newWorkspaceConnection(connectionArgs, clCtx);

                // A configured encryption manager is given to user/password credentials before
                // they are used to check or create the workspace.
                if (connection.getCredentials() instanceof NdBaseUserPasswordCredentials
                     && getConfiguredEncryptionManager() != null) {
                    ((NdBaseUserPasswordCredentials)connection.getCredentials())
                        .setEncryptionManager(getConfiguredEncryptionManager());
                }

                // A named workspace is checked for existence, and any non-null result counts as
                // existing. A file workspace gets its folder as base location plus repository name
                // and is always created.
                if (!cleanupOnFailure) {
                    connection.setRepositoryName(newProjectName);
                    if (NdRepositoryFactory.checkRepositoryExists(connection, getRmaCredentialsProvider()) != null) {
                        alreadyExists = 1;
                    }
                } else {
                    String repositoryFolder = null;
                    String repositoryName = connection.getRepositoryName();
                    repositoryFolder = baseLocation + File.separator + repositoryName;

                    ((NdFileRepositoryConnection) connection).setRepositoryFolder(repositoryFolder);
                }

                if (alreadyExists == 0) {
                    NdRepositoryConnection baseRepositoryConnection = NdRomFactory
                        .newRepositoryConnection(connectionManagerArgs, clCtx);
                    // In impersonated mode the base connection keeps its own credentials and only
                    // receives the encryption manager; otherwise it shares the workspace
                    // connection's credentials.
                    if (isImpersonatedMode) {
                        if (baseRepositoryConnection.getCredentials() instanceof NdBaseUserPasswordCredentials
                            && getConfiguredEncryptionManager() != null) {
                            ((NdBaseUserPasswordCredentials)baseRepositoryConnection.getCredentials())
                                .setEncryptionManager(getConfiguredEncryptionManager());
                        }
                    } else {
                        baseRepositoryConnection.setCredentials(connection.getCredentials());
                    }

                    try {
                        // A base connection that is itself a workspace connection is first wrapped
                        // as a versioning connection; otherwise it must already be a versioning
                        // connection.
                        if (baseRepositoryConnection instanceof NdWorkspaceConnection) {
                            createWorkspaceConnection(connection,
                                    (NdWorkspaceConnection) baseRepositoryConnection, connectionManagerArgs);
                        } else {
                            NdRomFactory.createWorkspace(connection,
                                    (NdVersioningRepositoryConnection) baseRepositoryConnection);
                        }
                    } catch (NdRepositoryException exc) {
                        // Each failure type deletes the folder only in the file case and is then
                        // rethrown unchanged for the outer handlers.
                        if (cleanupOnFailure) {
                            NdRepositoryUtil.deleteDirectoryOrFile(baseLocation);
                        }
                        throw exc;
                    } catch (NdRomException exc) {
                        if (cleanupOnFailure) {
                            NdRepositoryUtil.deleteDirectoryOrFile(baseLocation);
                        }
                        throw exc;
                    } catch (NdWrappedRuntimeException exc) {
                        if (cleanupOnFailure) {
                            NdRepositoryUtil.deleteDirectoryOrFile(baseLocation);
                        }

                        throw exc;
                    }
                }

                // The manager is built on the workspace connection whether the workspace was just
                // created or already existed.
                connectionManager = NdRomFactory.newRepositoryConnectionManager(connection);

                connectManager(connectionManager);

                connectionContext = connectionManager.getConnectionContext();
                connectionContext.enableWorkspaceVersionStatusCache(true);
            }
        } catch (NdRomException exc) {
            // Authentication requests in the chain are passed through unchanged; any other ROM or
            // repository failure becomes an NdRMAException.
            Throwable rct = NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
            NdRmaAuthenticationRequiredException arEx;

            rct = NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
            if (rct instanceof NdRmaAuthenticationRequiredException) {
                arEx = (NdRmaAuthenticationRequiredException) rct;
            } else {
                throw new NdRMAException(exc);
            }
            throw arEx;
        } catch (NdRepositoryException exc) {
            Throwable rct = NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
            NdRmaAuthenticationRequiredException arEx;

            rct = NdWrappedExceptionSupport.getOriginalSourceThrowable(exc);
            if (rct instanceof NdRmaAuthenticationRequiredException) {
                arEx = (NdRmaAuthenticationRequiredException) rct;
            } else {
                throw new NdRMAException(exc);
            }
            throw arEx;
        }

        // Only a newly created, version-controlled workspace with private workspace support has
        // its root updated; an existing named workspace relies on updateWorkspaces.
        if (doUpdate && connectionContext != null) {
            if (alreadyExists == 0) {
                try {
                    if (connectionContext.isVersionControlledRepository() &&
                            connectionContext.isPrivateWorkspaceSupported()) {
                        NdRomDirectory root = connectionContext.getRoot();
                        ((NdRomVersioningDirectory) root).update(new NdRomImplicitEntrySet(root, false, true));
                    }
                } catch (NdRomException e) {
                    throw new NdRMAException(e);
                }
            } else if (isUpdateWorkspaceOnConnect()) {
                updateWorkspaces(connectionContext);

            }
        }
        return connectionContext;
    }

    /**
     * Creates the workspace from the source connection on a versioning wrapper of conn. If a
     * wrapped runtime failure occurs, the provider's user and password are cleared so they are
     * asked for again.
     */
    private void createWorkspaceConnection(NdWorkspaceConnection sourceConnection, NdWorkspaceConnection conn,
            Hashtable connectionArgs) throws NdRomException, NdRepositoryException {
        NdRMACredentialsProvider credentialsProvider = getRmaCredentialsProvider();
        try {
            NdRomFactory.createWorkspace(sourceConnection,
                    newVersioningConnection(conn, connectionArgs, credentialsProvider));
        } catch (NdWrappedRuntimeException exc) {
            if (credentialsProvider != null) {
                credentialsProvider.setUser(null);
                credentialsProvider.setPassword(null);
            }
            throw exc;
        }
    }

    /**
     * Wraps a native workspace connection for versioning and sets credential persistence from the
     * overwrite arguments.
     */
    private static NdVersioningRepositoryConnection newVersioningConnection(
            NdWorkspaceConnection nativeConnection, Hashtable connectionArgsOverwrites,
            NdCredentialsProvider credentialsProvider) throws NdRepositoryException {
        NdBaseObject.advAssertNonNull(nativeConnection);

        NdVersioningRepositoryConnection conn = new NdNativeVersioningRepositoryConnection(nativeConnection,
                credentialsProvider);

        boolean persistent = ProjectConstants.trueString
            .equals(connectionArgsOverwrites.get("com_quarilix_repository_persist_credentials"));
        conn.setPersistCredentials(persistent);

        // Without persistence and without a factory, the credential type follows the missing
        // arguments: no user and no password needs user/password credentials, and only a missing
        // user needs user credentials. A given username leaves the factory unset.
        if (!persistent) {
            if (conn.getCredentialsFactory() == null) {
                boolean noUsername = connectionArgsOverwrites.get(
                        "com_quarilix_repository_username") == null;

                boolean noPassword = connectionArgsOverwrites.get(
                        "com_quarilix_repository_password") == null;

                if (noUsername && noPassword) {
                    conn.setCredentialsFactory(new NdCredentialsFactory(
                            "com.quarilix.repository.base.NdUserPasswordCredentials"));
                } else if (noUsername) {
                    conn.setCredentialsFactory(new NdCredentialsFactory(
                            "com.quarilix.repository.base.NdUserCredentials"));
                }
            }

            NdCredentialsProviderUtil.performCredentialsCompletion(conn, credentialsProvider);
        }
        return conn;
    }

    /**
     * Installs the credentials provider and, when enabled with a class name, an authorization
     * manager factory in the workspace's repository configuration before connecting. The factory
     * has to be set before connect so it is in place for the connection. A wrapped runtime failure
     * clears the provider's user and password.
     */
    private void connectManager(NdRomConnectionManager manager) throws NdRomException {
        NdRMACredentialsProvider credentialsProvider = getRmaCredentialsProvider();
        manager.setCredentialsProvider(credentialsProvider);

        if (authorizationEnabled && authorizationManagerClassName != null) {
            NdRepositoryAuthorizationManagerFactory repositoryAuthorizationManagerFactory =
                    new NdRepositoryAuthorizationManagerFactory(getAuthorizationManagerClassName());
            
            manager.getWorkspace().getRepositoryConfig()
                    .setRepositoryAuthorizationManagerFactory(repositoryAuthorizationManagerFactory);
        }

        try {
            manager.connect();
        } catch (NdWrappedRuntimeException exc) {
            if (credentialsProvider != null) {
                credentialsProvider.setUser(null);
                credentialsProvider.setPassword(null);
            }
            throw exc;
        }
    }

    /**
     * Replaces %key% placeholders with values from the parameters, also trying the key with the
     * "com_quarilix_repository_" prefix. Unknown placeholders are left as they are.
     */
    private String expandPlaceholders(String message, Hashtable parameters) {
        // Scans for "%key%" pairs from left to right and replaces each one whose key, or
        // "com_quarilix_repository_" plus the key, is in the parameters. An unmatched '%' stops
        // the scan. For example, "ws_%username%" with com_quarilix_repository_username "alice"
        // becomes "ws_alice", and scanning resumes at index 8, past the inserted value.
        int start = 0;
        while (start < message.length()) {
            start = message.indexOf('%', start);
            if (start == -1) {
                break;
            }
            int end = message.indexOf('%', start + 1);
            if (end == -1 || start > end) {
                break;
            }
            String key = message.substring(start + 1, end);
            String value = (String) parameters.get(key);
            if (value == null) {
                value = (String) parameters.get("com_quarilix_repository_" + key);
            }
            if (value != null) {
                message = message.substring(0, start) + value + message.substring(end + 1);
                // Skipping past the inserted value keeps '%' characters inside it from being
                // expanded.
                start += value.length();
            } else {
                // An unknown placeholder is kept and the scan moves past its closing '%'.
                start = end + 1;
            }
        }
        return message;
    }

    /**
     * Tells whether the name can be used as a single file or folder name below a directory.
     */
    private static boolean isSinglePathSegment(String name) {
        // Rejects any '/' or '\\' and names that trim to "." or "..": "alice" passes, while "../x"
        // and " .. " do not.
        return name.indexOf('/') == -1 && name.indexOf('\\') == -1
                && !".".equals(name.trim()) && !"..".equals(name.trim());
    }

    /**
     * Encryption manager given to user/password credentials of the connections that
     * createConnectionContext builds; null leaves those credentials unchanged.
     */
    public NdEncryptionManager getConfiguredEncryptionManager() {
        return configuredEncryptionManager;
    }

    public void setConfiguredEncryptionManager(NdEncryptionManager configuredEncryptionManager) {
        this.configuredEncryptionManager = configuredEncryptionManager;
    }

    /**
     * Locks the project tree at the given path with empty options. It does nothing when the
     * context is not version controlled or does not support private workspaces, and wraps ROM
     * failures in NdRMAException.
     */
    private void updateWorkspaceAt(NdRomConnectionContext connectionContext, String path)
            throws NdRMAException {

        NdLocation projectLocationAsLocation = NdLocationFactory.createLocation(path);

        if (!RmaEntryUtil.isVersionControlled(connectionContext) ||
                !connectionContext.isPrivateWorkspaceSupported()) {
            return;
        }

        try {
            RmaEntryUtil.lockProjectTree(projectLocationAsLocation, connectionContext, new Hashtable());
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }

    }

    /**
     * Throws when the repository connection is still null, which is why connectToRepository calls
     * it first.
     */
    protected final void assertRepositoryConnectionHasNotBeenSet() throws NdAssertionException {
        if (getRepositoryConnection() == null) {
            throw new NdAssertionException(NdStrings.getString("RepositoryConnectionHasNotYetBeenSet"));
        }
    }
}
