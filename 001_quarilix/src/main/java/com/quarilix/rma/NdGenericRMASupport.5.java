package com.quarilix.rma;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.base.NdRepositoryVersionUserIdNotFoundException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;
import com.quarilix.util.crypto.NdEncryptionManager;
import com.quarilix.web.NdHttpSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Static helpers used by the RMA to connect to ROM repositories, create local workspaces from
 * remote ones, and check entries in and out. Connection and workspace creation share a lock on
 * NdRomConnectionManager.class.
 */
public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {

    /**
     * Replaces every <code>%name%</code> reference in the given value by the matching argument,
     * looked up by its plain name first and then with the "com_quarilix_repository_" prefix.
     * References without a matching argument are left as they are.
     */
    public static String expandConnectionArguments(String value, Hashtable arguments) throws NdRMAException {

        int lastIdx = 0;
        int nextIdx = 0;
        String tempValue = value;

        while(lastIdx < tempValue.length()) {

            nextIdx = tempValue.indexOf('%', lastIdx); // find the beginning of the parameter reference character '%'
            lastIdx = tempValue.indexOf('%', nextIdx + 1); // find the end of the parameter reference character '%'

            // Either search failing ends the loop. A nextIdx of -1 means there is no further '%',
            // and a lastIdx at or below nextIdx means the last '%' has no partner, so a lone '%'
            // stays in the text.
            if(lastIdx > nextIdx && nextIdx >= 0) {

                String key = tempValue.substring(nextIdx + 1, lastIdx);

                // The plain name wins over the prefixed one. For example, "%user%" tries "user"
                // and then "com_quarilix_repository_user". An empty reference "%%" looks up the
                // empty key.
                String connArg = (String)arguments.get(key);
                if(connArg == null) {

                    connArg = (String)arguments.get("com_quarilix_repository_" + key);
                }

                if(connArg != null) {

                    tempValue = tempValue.substring(0, nextIdx) + connArg + tempValue.substring(lastIdx + 1);
                    // Scanning resumes just after the inserted text, so a substituted value is
                    // never expanded again. Example: "a%x%b" with x="yy" becomes "ayyb", and the
                    // next search starts at index 3, past "yy".
                    lastIdx = nextIdx + connArg.length();
                }
                else {

                    // This steps past the closing '%' so it is not reused as an opening one.
                    // Example: in "%a%b%" with no argument "a", the next search starts at index 3
                    // and finds only the last '%', so "b" is left as it is.
                    lastIdx++;
                }

                continue;
            }
            break;
        }

        return tempValue;
    }


    /** <code>{@link NdRomConnectionContext}</code> performs a connection to a ROM repository using
      *  the parameters passed in the given <code>{@link java.util.Hashtable}</code>.
      *
      *  @param arguments the parameters needed to connect to a repository.
      */
    public static NdRomConnectionContext connectToRepository(Hashtable arguments, boolean enableRepositoryConnectionCaching)
                                                                                              throws NdRMAException {

        return connectToRepository(null, arguments, enableRepositoryConnectionCaching, true /*updateSessionInfo*/);
    }

    /** NdRomConnectionContext performs a connection to a ROM repository using
      *  the parameters passed in the given Hashtable.
      *
      *  @param arguments the parameters needed to connect to a repository.
      */
    public static NdRomConnectionContext connectToRepository(Hashtable arguments, boolean enableRepositoryConnectionCaching, boolean updateSessionInfo)
                                                                                              throws NdRMAException {

        return connectToRepository(null, arguments, enableRepositoryConnectionCaching, updateSessionInfo);
    }

    /** NdRomConnectionContext performs a connection to a ROM repository using
      *  the parameters passed in the given Hashtable.
      *
      *  @param arguments the parameters needed to connect to a repository.
      */
    public static NdRomConnectionContext connectToRepository(NdHttpSession session, Hashtable arguments, boolean enableRepositoryConnectionCaching, boolean updateSessionInfo)
                                                                                              throws NdRMAException {

        try {
            // createAndUpdateWorkspace takes the same lock, so connection managers and workspaces
            // are created one at a time across threads. The nested createAndUpdateWorkspace call
            // re-enters it, since Java monitors are reentrant.
            synchronized (NdRomConnectionManager.class) {
                NdClassLoadingContext classLoadingContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);
                NdRomConnectionManager connectionManager;

                if (enableRepositoryConnectionCaching) {
                    connectionManager = NdRomFactory.newRepositoryConnectionManager(arguments, classLoadingContext);
                }
                else {
                    // A copy is used so that removing the base location leaves the caller's table
                    // unchanged.
                    Hashtable tempArguments = (Hashtable)arguments.clone();

                    String baseLocation = (String)tempArguments.get("com.quarilix.repository.file.baselocation");

                    // This path requires a file repository; any other connection type fails the
                    // cast with ClassCastException.
                    NdFileRepositoryConnection connection = (NdFileRepositoryConnection)NdRomFactory.newRepositoryConnection(tempArguments, classLoadingContext);

                    String repositoryFolderName = connection.getRepositoryName();
                    String repositoryFolder = baseLocation + File.separator + repositoryFolderName;

                    File repositoryFile = new File(repositoryFolder);

                    if((repositoryFile.exists() == false) || (repositoryFile.isDirectory()  == false)) {

                        // Need to create the repository (workspace) first
                        return createAndUpdateWorkspace(session, arguments);
                    }

                    tempArguments.remove("com.quarilix.repository.file.baselocation");

                    connection.setRepositoryFolder(repositoryFolder);

                    connectionManager = NdRomFactory.newRepositoryConnectionManager(connection);
                }

                // false means authentication is still required, and the caller then gets null.
                if (connectionManagerConnect(connectionManager, session)) {

                    NdRomConnectionContext ctx = connectionManager.getConnectionContext();

                    // The flag is set only on a successful connection that has a session.
                    if(updateSessionInfo && session != null) {

                        session.setAttribute("com.quarilix.session.update.project", "true");
                    }
                    return ctx;
                }
                else {

                    return null;
                }
            }
        }
        catch (NdRomException ex) {

            String exMsg = ex.getMessage();

            // Two wrapping layers are unpacked so that a missing version-control user id is
            // reported with its own message. For any other failure the top-level message is used.
            // Only the message is carried into NdRMAException.
            if(ex.getSourceThrowable() instanceof NdRepositoryFactoryException) {

                NdRepositoryFactoryException repFactoryEx = (NdRepositoryFactoryException)(ex.getSourceThrowable());

                if(repFactoryEx.getSourceThrowable() instanceof InvocationTargetException) {

                    InvocationTargetException invTargetEx = (InvocationTargetException)(repFactoryEx.getSourceThrowable());

                    if(invTargetEx.getTargetException() instanceof NdRepositoryVersionUserIdNotFoundException) {

                        exMsg = invTargetEx.getTargetException().getMessage();
                    }
                }
            }

            throw new NdRMAException(exMsg);
        }
    }

    /**
     * Updates the workspace entries of the given project, its directories and, recursively,
     * its sub-projects. Locations already present in <code>allInterestLocations</code> are skipped.
     */
    @SuppressWarnings("unchecked")
    public static void updateProjectEntries(NdLocation projectLocation,
                                            NdRomConnectionContext conCtx,
                                            NdRMAProjectErrorListener errorLstnr,
                                            Hashtable allInterestLocations) throws NdRomException {
        // With no version control or no private workspace support, nothing is updated.
        if(isVersionControlledRepository(conCtx) && conCtx.isPrivateWorkspaceSupported()) {

            NdRomDirectory rootDir = conCtx.getRoot();
            NdWorkspace workspaceEntry = (NdWorkspace)rootDir.getWorkspaceEntry();

            try {
                // The project location is updated with false before the lookup below. Its
                // directory locations are later updated with true.
                WorkspaceEntryHelper.updateEntry(workspaceEntry, projectLocation, false);
            }
            catch(NdRepositoryException ex) {

                throw new NdRomException(ex);
            }

            NdRomProject projectEntry = (NdRomProject)rootDir.lookupEntry(projectLocation);
            // A location with no project entry is skipped without error, and its sub-projects are
            // not visited.
            if(projectEntry != null) {

                NdPromProject promProject;
                try {

                    promProject = conCtx.getProjectFactory().createProject(projectEntry);
                }
                catch(NdPromInvalidProjectException ex) {

                    NdPromProject promInvalidProject = ex.getProject();

                    // Sub-instantiation failures are not reported to the error listener.
                    if(!(ex.getException() instanceof NdSubInstantiationException)) {

                        errorLstnr.projectErrorOcurred( new NdPromProjectErrorEvent(promInvalidProject, 0, ex));
                    }
                    // The failure is always rethrown, whether reported or not. errorLstnr must be
                    // non-null whenever a failure other than sub-instantiation occurs.
                    throw new NdRomException(ex);
                }

                try {
                    NdLocation[] dirLocations = promProject.getDirectoryLocations();
                    for(int i = 0; i < dirLocations.length; i++) {

                        WorkspaceEntryHelper.updateEntry(workspaceEntry, dirLocations[i], true);
                    }

                    // Now process sub-projects
                    NdLocation[] subprjLocations = promProject.getSubProjectLocations();
                    for(int i = 0; i < subprjLocations.length; i++) {

                        // Each sub-project is marked before the recursion, so a location reached
                        // through several parents, or through a cycle, is processed once. The
                        // starting location is not added here. With R → A → R, R is processed a
                        // second time, then A is found marked and the recursion ends.
                        if(allInterestLocations.get(subprjLocations[i]) == null) {

                            allInterestLocations.put(subprjLocations[i], subprjLocations[i]);

                            updateProjectEntries(subprjLocations[i], conCtx, errorLstnr, allInterestLocations);
                        }
                    }
                }
                catch(NdRepositoryException ex) {

                    throw new NdRomException(ex);
                }

            }
        }
    }

    public static NdRomConnectionContext createAndUpdateWorkspace(Hashtable arguments) throws NdRMAException {

        return createAndUpdateWorkspace(null, arguments);
    }



    /**
     * Moves every argument whose key starts with "_@cm_" out of the given table and returns them,
     * keyed without that prefix.
     */
    public static Hashtable extractAndRemoveRepositoryConnnectionArgs(Hashtable arguments) {

        Hashtable connectArguments =  new Hashtable();

        Enumeration argKeys = arguments.keys();
        while(argKeys.hasMoreElements()) {

            String argKey = (String)argKeys.nextElement();
            // Keys must be Strings. The prefix is stripped, so
            // "_@cm_com_quarilix_repository_repositoryfolder" becomes
            // "com_quarilix_repository_repositoryfolder".
            if(argKey.startsWith("_@cm_")) {

                connectArguments.put(argKey.substring("_@cm_".length()), arguments.get(argKey));
                arguments.remove(argKey);
            }
        }

        return connectArguments;
    }

    /**
     * Creates a local file workspace from the remote repository described by the "_@cm_" arguments
     * and connects to it. Returns <code>null</code> if authentication is still required.
     */
    public static NdRomConnectionContext createAndUpdateWorkspace(NdHttpSession session, Hashtable arguments) throws NdRMAException {

        Hashtable tempArguments = (Hashtable)arguments.clone();

        String baseLocation = (String)tempArguments.get("com.quarilix.repository.file.baselocation");
        tempArguments.remove("com.quarilix.repository.file.baselocation");

        // The "_@cm_" entries are taken out of the caller's table, not out of tempArguments.
        // tempArguments was cloned above and still holds them when the local file connection is
        // built.
        Hashtable remoteArguments = extractAndRemoveRepositoryConnnectionArgs(arguments);

        if(remoteArguments.get("com_quarilix_repository_repositoryfolder") != null) {

            String remoteRepFolder = (String)remoteArguments.get("com_quarilix_repository_repositoryfolder");
            // A relative remote folder is taken as relative to the local repository folder
            // argument, canonicalized, then expressed relative to user.dir. Example: local "ws"
            // and remote "../remote" join to "ws/../remote", whose canonical path is "/app/remote"
            // when user.dir is "/app".
            if(isAbsolutePath(remoteRepFolder) == false) {

                String joinedPath = arguments.get("com_quarilix_repository_repositoryfolder") + File.separator + remoteRepFolder;
                File joinedFile = new File(joinedPath);
                String absPath;
                try {
                    absPath = joinedFile.getCanonicalPath();
                }
                catch(IOException ex) {

                    throw new NdRMAException(ex);
                }

                String relPath = NdIOUtil.getRelativePath(NdSystemProperties.getSystemProperty("user.dir"), absPath);
                remoteArguments.put("com_quarilix_repository_repositoryfolder", relPath); // should return a relative path
            }
        }

        try {
            NdRomConnectionContext ctx;

            synchronized (NdRomConnectionManager.class) {

                NdClassLoadingContext classLoadingContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);

                NdFileRepositoryConnection fileConnection = (NdFileRepositoryConnection)NdRomFactory.newRepositoryConnection(tempArguments, classLoadingContext);

                // Encryption manager to use
                NdEncryptionManager encryptionManager = null;

                // The encryption manager is built only when a manager class is given. The cipher
                // name, parameter factory and provider are passed through as found, null included.
                if(tempArguments.get("com.quarilix.repository.encryption.manager.class") != null) {

                    String encrMgrClass = (String)tempArguments.get("com.quarilix.repository.encryption.manager.class");

                    String encrMgrCipherName = (String)tempArguments.get("com.quarilix.repository.encryption.cipher");
                    String encrMgrParameterFactory = (String)tempArguments.get("com.quarilix.repository.encryption.cipher.parameter.factory");
                    String encrMgrCryptoProvider = (String)tempArguments.get("com.quarilix.repository.encryption.cipher.provider");

                   // Initialize encryption manager, it will need to be propagated to the remote connection
                    encryptionManager = new NdRepositoryEncryptionManagerFactory(encrMgrClass).newRepositoryEncryptionManager(NdEncryptionCipherUtil.createEncryptionCipher(encrMgrCipherName, encrMgrParameterFactory, encrMgrCryptoProvider));
                    // The file connection's credentials must be user/password credentials, or this
                    // cast fails.
                    NdBaseUserPasswordCredentials credentialsObj = (NdBaseUserPasswordCredentials)fileConnection.getCredentials();
                    credentialsObj.setEncryptionManager(encryptionManager);
                }

                // Point the file connection at its repository folder
                String repositoryFolderName = fileConnection.getRepositoryName();
                // The local workspace is the folder named after the repository under the base
                // location. connectToRepository checks for this same folder before calling here.
                String repositoryFolder = baseLocation + File.separator + repositoryFolderName;

                fileConnection.setRepositoryFolder(repositoryFolder);

                // Initialize remote connection
                NdRepositoryConnection repositoryConnection = NdRomFactory.newRepositoryConnection(remoteArguments, classLoadingContext);
                // The remote connection shares the file connection's encryption manager only when
                // it has a password.
                if(encryptionManager != null && repositoryConnection.getPassword() != null) {

                    NdBaseUserPasswordCredentials credentialsObj = (NdBaseUserPasswordCredentials)repositoryConnection.getCredentials();
                    credentialsObj.setEncryptionManager(encryptionManager);
                }

                // Actual workspace creation
                if (repositoryConnection instanceof NdWorkspaceConnection) {
                    if (!createWorkspaceWithCredentials(fileConnection, (NdWorkspaceConnection) repositoryConnection, remoteArguments, session)) {
                        // null tells the caller that authentication is still required.
                        return null;
                    }
                }
                else {
                    NdRomFactory.createWorkspace(fileConnection, (NdVersioningRepositoryConnection)repositoryConnection);
                }

                // Initialize connection manager
                NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(fileConnection);

                // Now connect to workspace
                if (connectionManagerConnect(manager, session)) {
                    ctx = manager.getConnectionContext();
                }
                else {
                    return null;
                }
            }
            return ctx;
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
        catch(NdRepositoryException ex) {

            throw new NdRMAException(ex);
        }
        catch(NdEncryptionCipherException ex) {

            throw new NdRMAException(ex);
        }
    }
    /**
     * Returns false only when the original cause of the failure is
     * NdRmaAuthenticationRequiredException, and true on success.
     */
    private static boolean createWorkspaceWithCredentials(NdWorkspaceConnection fileWsConnection, NdWorkspaceConnection wsConnection, Hashtable initArguments, NdHttpSession session)
            throws NdRomException, NdRepositoryException {

        //returns false when authentication is still required
        boolean result = true;
        NdRMACredentialsProvider credentialsProvider = getRmaCredentialsProvider(session);

        try {
            NdRomFactory.createWorkspace(fileWsConnection, createVersioningConnection(wsConnection, initArguments, credentialsProvider));
        }
        //a wrapped NdRmaAuthenticationRequiredException yields false, other failures are rethrown
        catch (NdRepositoryException ex) {

            if(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex) instanceof NdRmaAuthenticationRequiredException) {

                result = false;
            }
            else {

                throw ex;
            }
        }
        catch (NdRomException ex) {
            if(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex) instanceof NdRmaAuthenticationRequiredException) {

                result = false;
            }
            else {

                throw ex;
            }
        }
        //clear the stored credentials before rethrowing
        catch(NdWrappedRuntimeException ex) {

            // The session's provider no longer holds the user and password that were in use when
            // the failure happened. The rethrown exception wraps the caught one.
            credentialsProvider.setUser(null);
            credentialsProvider.setPassword(null);
            throw new NdWrappedRuntimeException(ex);
        }
        return result;
    }
    private static NdVersioningRepositoryConnection createVersioningConnection(NdWorkspaceConnection wsConnection, Hashtable arguments, NdCredentialsProvider credentialsProvider) throws NdRepositoryException {

        NdBaseObject.advAssertNonNull(wsConnection);

        // wsConnection must not be null; the versioning connection wraps it.
        NdVersioningRepositoryConnection vrc = new NdNativeVersioningRepositoryConnection(wsConnection);

        // Credentials are completed only when they are not persisted. When they are persisted, no
        // factory is set and no completion runs here.
        boolean persistCredentials = STRING_TRUE.equals(arguments.get("com_quarilix_repository_persist_credentials"));
        vrc.setPersistCredentials(persistCredentials);

        if (!persistCredentials) {
            if (vrc.getCredentialsFactory() == null) {
                // create credentials if needed
                boolean usernameNull = arguments.get("com_quarilix_repository_username") == null;
                boolean passwordNull = arguments.get("com_quarilix_repository_password") == null;

                // This applies only when no factory is set. No username and no password gives
                // user/password credentials. A missing username alone gives user-only credentials.
                // A username that is present leaves the factory unset.
                if (usernameNull && passwordNull) {
                    vrc.setCredentialsFactory(new NdCredentialsFactory("com.quarilix.repository.base.NdUserPasswordCredentials"));
                }
                else if (usernameNull) {
                    vrc.setCredentialsFactory(new NdCredentialsFactory("com.quarilix.repository.base.NdUserCredentials"));
                }
            }

            // execute for side-effect of credential completion.
            NdCredentialsProviderUtil.performCredentialsCompletion(vrc, credentialsProvider);
        }

        return vrc;
    }




    public static boolean connectionManagerConnect(NdRomConnectionManager manager, NdHttpSession session) throws NdRomException {

        //returns false when authentication is still required
        boolean result = true;
        NdRMACredentialsProvider credentialsProvider = getRmaCredentialsProvider(session);
        // The provider is installed even when it is null, which happens when there is no session.
        manager.setCredentialsProvider(credentialsProvider);

        try {
            manager.connect();
        }
        //a wrapped NdRmaAuthenticationRequiredException yields false, other failures are rethrown
        catch (NdRomException ex) {
            if(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex) instanceof NdRmaAuthenticationRequiredException) {

                result = false;
            }
            else {

                throw ex;
            }
        }
        //clear the stored credentials before rethrowing
        catch(NdWrappedRuntimeException ex) {

            credentialsProvider.setUser(null);
            credentialsProvider.setPassword(null);
            throw new NdWrappedRuntimeException(ex);
        }
        return result;
    }
    public static NdRMACredentialsProvider getRmaCredentialsProvider(NdHttpSession session) {

        NdRMACredentialsProvider credentialsProvider = null;
        // Without a session there is no provider and null is returned. With one, a single provider
        // is created on first use and kept under "com.quarilix.session.credentialsProvider".
        if(session != null) {

            credentialsProvider = (NdRMACredentialsProvider)session.getAttribute("com.quarilix.session.credentialsProvider");

            if(credentialsProvider == null) {

                credentialsProvider = new NdRMACredentialsProvider();
                session.setAttribute("com.quarilix.session.credentialsProvider", credentialsProvider);
            }
        }
        return credentialsProvider;
    }



    /**
     * Sets the System property "nd.app_dir", used as the location of the CVS Password file,
     * to the given location if the property is present but empty.
     *
     *  @param cvsPasswordLocation the location of the CVS Password file.
     */
    public static void setDefaultCVSPasswordFileLocation(String cvsPasswordLocation) {

        String passwordLocationProp = NdSystemProperties.getSystemProperty("nd.app_dir");

        // A whitespace-only value counts as empty, and an unset property stays unset.
        if(passwordLocationProp != null && passwordLocationProp.trim().length() == 0) {

           NdSystemProperties.setSystemProperty("nd.app_dir", cvsPasswordLocation);
        }
    }

    /**
     * Sets the project currently in view by using the given project location.
     *
     * @param session the session used by the RMA to service the request.
     * @param currentProjectValue the string representation of the project location to set as the current project.
     */
    public static void setCurrentProjectByLocation(NdHttpSession session, String currentProjectValue) throws NdRMAException {

        NdLocation currentProjectLocation = NdLocationFactory.createLocation(currentProjectValue);

        setCurrentProject(currentProjectLocation, session);
    }

    /**
     * Returns the display name of the current project, or an empty string if there is none.
     *
     * @param session the session used by the RMA to service the request.
     *
     * @return the name of the project currently in view.
     */
    public static String getCurrentProjectName(NdHttpSession session) throws NdRMAException {

        String result = "";

        NdPromProject currentProject = getCurrentProject(session);
        if(currentProject != null) {
            try {
                result = currentProject.getDisplayName();
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }

        return result;
    }


    /**
     * Returns the <code>{@link java.io.InputStream}</code> of the resource represented by the given
     * path, or <code>null</code> if the resource cannot be read.
     *
     * <p>The resource contents are read eagerly from a <code>{@link java.io.FileInputStream}</code>
     * and returned as a <code>{@link java.io.ByteArrayInputStream}</code> over those bytes.
     *
     * @param path the path that represents the resource to be retrieved.
     */
    public static InputStream getResourceAsStream(String path) {

        ByteArrayInputStream result;

        try {
            // The whole file is read into memory. A missing file also yields null, since
            // FileNotFoundException is an IOException.
            byte[] resourceBuffer = NdIOUtil.readAllBytes(new FileInputStream(path));

            result = new ByteArrayInputStream(resourceBuffer);
        }
        catch (IOException ex) {
            result = null;
        }

        return result;
    }

    /**
     * Checks if the given operation is allowed to be executed for the item represented by the
     * given entry.
     *
     * @param promEntry the entry of the item for which the operation is being requested.
     * @param operationName the operation to query if it can be executed for the given item.
     *
     * @return <code>true</code> if the operation is allowed to be executed, <code>false</code>
     * otherwise.
     *
     * @see com.quarilix.template.repository.NdRomOperation
     */
    public static boolean isOperationAllowed(NdPromEntry promEntry, NdRomOperation operationName) throws NdRMAException {

        boolean result;

        try {
            result = RepositoryEntryUtil.isOperationAllowed(promEntry, operationName);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }

        return result;
    }

    /**
     * If the requested root instance is not a subinstance, sets it to be the in view
     * root instance stored in the given http session.
     *
     *  @param session the session used by the RMA to service the request.
     *  @param entry the entry from which the root instance is retrieved and set in view.
     *  @param root the location of the current root instance in view.
     *
     * @see com.quarilix.rma.NdRMAUtil#setRootInstanceFromEntry
     * @see #isSeparateStoredSubInstance(NdHttpSession, String)
     */
    static void setEntryInView(NdHttpSession session, NdPromEntry entry, String root) throws NdRMAException {

        if (!isSeparateStoredSubInstance(session, root)) {

            try {
                NdRMAUtil.setRootInstanceFromEntry(session, entry, root);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }
    }

    /**
     *
     * @param entries the entries to check in; nothing is done if any of them is <code>null</code>
     * @param message user defined comment
     * @param checkInExternal <code>true</code> to specify check-in of external representations,
     * <code>false</code> otherwise
     */
    private static void checkInEntries(Vector entries, String message, boolean checkInExternal) throws NdRMAException {

        if (entries != null && entries.size() > 0) {
            NdRomEntry[] romEntries = new NdRomEntry[entries.size()];

            entries.copyInto(romEntries);

            for (int i = 0; i < romEntries.length; i++) {
                if (romEntries[i] == null) {
                    return;
                }
            }

            try {
                RepositoryEntryUtil.checkInEntries(romEntries, message);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }

            // Here external instances are checked in after the entries themselves, the reverse of
            // checkInEntry. A failure part way leaves the entries already checked in. Each entry
            // must be an NdPromItem whose content is an NdPromInstance, or the casts fail.
            if (checkInExternal) {
                for (int i = 0; i < romEntries.length; i++) {
                    try {
                        NdPromInstance promInstance = (NdPromInstance)((NdPromItem)romEntries[i]).getItemContent();
                        NdPromInstanceUtil.checkInExternalInstances(promInstance, message);
                    }
                    catch (NdRomException ex) {
                        throw new NdRMAException(ex);
                    }
                }
            }
        }
    }

    /**
     *
     * @param entry the entry to check in; nothing is done if it has no repository entry
     * @param message user defined comment
     * @param checkInExternal <code>true</code> to specify check-in of external representations,
     * <code>false</code> otherwise
     */
    private static void checkInEntry(NdPromEntry entry, String message, boolean checkInExternal) throws NdRMAException {

        if (entry.getRomEntry() == null) {
            return;
        }

        // External instances are checked in before the entry, the reverse order from
        // checkInEntries.
        if(checkInExternal) {
            try {
                NdPromInstance promInstance = (NdPromInstance)((NdPromItem)entry).getItemContent();
                NdPromInstanceUtil.checkInExternalInstances(promInstance, message);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }

        try {
            RepositoryEntryUtil.checkInEntry(entry, message);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }


    public static void checkIn(NdHttpSession session, String entryLocation, String message) throws NdRMAException {

        NdPromEntry entry = lookupProjectEntry(session, entryLocation);

        // External representations are checked in too by default.
        checkInEntry(entry, message, true /*checkInExternal*/);
    }


    public static void checkIn(NdHttpSession session, String entryLocation, String message, boolean checkInExternal) throws NdRMAException {

        NdPromEntry entry = lookupProjectEntry(session, entryLocation);

        checkInEntry(entry, message, checkInExternal);
    }



    private static void checkOutEntry(NdPromEntry entry) throws NdRMAException {

        try {
            RepositoryEntryUtil.checkOutEntry(entry);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }


    public static void checkOut(NdHttpSession session, String entryLocation) throws NdRMAException {

        NdPromEntry entry = lookupProjectEntry(session, entryLocation);

        checkOutEntry(entry);
    }

    private static void revertEntries(Vector entries) throws NdRMAException {

        // The entries are expected to be checked out
        if (entries != null && entries.size() > 0) {
            NdRomEntry[] romEntries = new NdRomEntry[entries.size()];
            entries.copyInto(romEntries);

            try {
                RepositoryEntryUtil.cancelCheckOutEntries(romEntries);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }
    }

    private static void revertEntry(NdPromEntry entry) throws NdRMAException {

        try {
            RepositoryEntryUtil.cancelCheckOutEntry(entry);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }

    }

}
