/*
 * Sets up and queries the workspace held by this helper, using a repository configuration. The
 * workspace comes from getEntry and is cast to NdInternalWorkspace or NdWorkspace. Versioning
 * setup first settles the workspace user, completing credentials when it is blank, and checks that
 * user against the configured owner. It then gives credentials to the versioning connection,
 * copies shared-connection info, and installs the version manager proxy, the system admin and the
 * system version manager on the workspace. configureVersioning reads the workspace's encryption
 * manager, so running configureEncryption first lets that manager reach the versioning
 * credentials. The other methods compare identity tokens, pick a loading strategy, and build an
 * authorization manager or an external folder loader.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdContemporaryWorkspaceItemLoadingStrategy;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdDefaultWorkspaceItemLoadingStrategy;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryAuthorizationManagerCreator;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionUserIdNotFoundException;
import com.quarilix.repository.base.NdSharedRepositoryWorkspaceConnection;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategy;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategyProvider;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdExternalSystemFolderLoaderConfig;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory;
import com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.security.NdRepositorySecurityException;
import com.quarilix.repository.split.NdExternalSystemFolderLoader;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.security.SecurityActionRunner;
import com.quarilix.security.SecurityActionRunnerFactory;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Operations bound to a single workspace, which the superclass holds and each method gets back
 * through getEntry.
 */
public class WorkspaceConfigurator extends VersioningEntryOperations
{
    public WorkspaceConfigurator(NdInternalWorkspace workspace)
    {
        super(workspace);
    }

    /**
     * Returns an empty array rather than failing when the workspace has no authenticated identity
     * holder. Otherwise the tokens come through fetchPrivilegedIdentityTokens, so security
     * failures surface as NdRepositorySecurityException.
     */
    public String[] getPrivilegedIdentityTokens() throws NdRepositoryException
    {
        NdInternalWorkspace workspace = (NdInternalWorkspace) getEntry();
        NdAuthenticatedIdentityHolder holder = workspace.getAuthenticatedIdentityHolder();
        if (holder == null)
            return new String[0];
        return fetchPrivilegedIdentityTokens(holder);
    }

    /**
     * Returns true when at least one of the holder's authenticated tokens is also one of its
     * privileged tokens. For example, privileged {"admin","ops"} and authenticated {"user","ops"}
     * match on "ops" and give true. A missing holder, or any failure inside the privileged fetch,
     * gives false instead of an exception.
     */
    public boolean hasPrivilegedIdentity()
    {
        NdInternalWorkspace workspace = (NdInternalWorkspace) getEntry();
        final NdAuthenticatedIdentityHolder holder = workspace.getAuthenticatedIdentityHolder();
        if (holder == null)
            return false;

        String[] workspaceTokens = null;
        try
        {
            // The fetch runs under AccessController.doPrivileged so the caller's own permissions
            // do not limit it. A checked exception from run comes back wrapped in
            // PrivilegedActionException, which the catch below turns into false.
            workspaceTokens = (String[]) AccessController.doPrivileged(new
                PrivilegedExceptionAction()
                {
                    public Object run() throws Exception
                    {
                        return fetchPrivilegedIdentityTokens(holder);
                    }
                }
            );
        } catch (PrivilegedActionException ignored)
        {
            return false;
        }
        // The privileged tokens become map keys, so each authenticated token needs one lookup
        // instead of a nested scan; repeated tokens collapse into a single key.
        NdHashMap workspaceTokensMap = new NdHashMap();
        for (int i = 0; i < workspaceTokens.length; i++)
        {
            workspaceTokensMap.put(workspaceTokens[i], Boolean.TRUE);
        }

        String[] tokens = holder.getAuthenticatedIdentityTokens();
        // The first shared token returns at once; an empty authenticated array falls through to
        // false.
        for (int i = 0; i < tokens.length; i++)
        {
            if (workspaceTokensMap.containsKey(tokens[i]))
                return true;
        }
        return false;
    }

    /**
     * Reads the holder's privileged tokens through the SecurityActionRunner and rethrows
     * NdSecurityException as NdRepositorySecurityException, so callers only handle repository
     * exceptions.
     */
    private static String[] fetchPrivilegedIdentityTokens(final NdAuthenticatedIdentityHolder holder)
            throws NdRepositoryException
    {
        SecurityActionRunner runner = SecurityActionRunnerFactory.getInstance();
        try
        {
            return (String[]) runner.runPrivileged(
                    new NdPrivilegedExceptionAction()
                    {
                        public Object run() throws Exception
                        {
                            return holder.getPrivilegedIdentityTokens();
                        }
                    }
            );
        } catch (NdSecurityException e)
        {
            throw new NdRepositorySecurityException(e);
        }
    }

    /**
     * The context's override flag wins first and forces the default strategy. With no version
     * manager the default strategy is also used. With a version manager, its own strategy is used
     * when it provides one; otherwise the contemporary strategy is used. The chosen strategy alone
     * computes the version for the location.
     */
    public String resolveVersionToLoad(NdWorkspaceItemLoadingContext context, NdLocation location) throws NdRepositoryException
    {
        NdWorkspaceItemLoadingStrategy strategy = null;
        NdWorkspaceVersionManager versionManager = ((NdWorkspace) getEntry()).getWorkspaceVersionManager();
        if (context.overrideVersionManager()) strategy = new NdDefaultWorkspaceItemLoadingStrategy();
        else if (versionManager != null)
        {
            if (versionManager instanceof NdWorkspaceItemLoadingStrategyProvider)
                strategy = ((NdWorkspaceItemLoadingStrategyProvider) versionManager).getLoadingStrategy();
            // Covers both a manager that is not a strategy provider and a provider that returns
            // null.
            if (strategy == null)
                strategy = new NdContemporaryWorkspaceItemLoadingStrategy();
        } else strategy = new NdDefaultWorkspaceItemLoadingStrategy();
        return strategy.getVersionToLoad(context, location);
    }

    /**
     * Without an encryption config the workspace is left as it was. The cipher name is the .NET
     * one when .NET support is on and the Java one otherwise.
     */
    public void configureEncryption(NdRepositoryConfig config) throws NdRepositoryException
    {
        NdInternalWorkspace workspace = (NdInternalWorkspace) getEntry();
        NdRepositoryEncryptionManagerConfig encryptionConfig = config.getRepositoryEncryptionManagerConfig();
        if (encryptionConfig != null)
        {
            NdEncryptionCipherFactory cipherFactory = encryptionConfig.getEncryptionCipherFactory();
            String cipherName = NdDotNETLib.isDotNETSupportEnabled() ? cipherFactory.getDotNETCipher() :
                    cipherFactory.getJavaCipher();
            // A null or empty cipher name fails here, before any encryption manager is created. A
            // config whose manager factory is null passes this check but installs nothing.
            if (cipherName == null || cipherName.length() == 0)
            {
                String message = NdStrings.getMessage("AValidateCipherNameMustBeProvidedForAnEncryptionManagerConfiguration");
                throw new NdRepositoryException(message);
            }
            NdRepositoryEncryptionManagerFactory encryptionManagerFactory =
                    encryptionConfig.getRepositoryEncryptionManagerFactory();
            if (encryptionManagerFactory != null)
            {
                workspace.setEncryptionManager(encryptionManagerFactory.newRepositoryEncryptionManager(cipherFactory));
            }
        }
    }


    /**
     * Does nothing unless a version manager config is present. The user check, the owner check and
     * the credential handoff all run before any manager is built, so a failure leaves the
     * workspace's managers unchanged.
     */
    public void configureVersioning(NdRepositoryConfig config) throws NdRepositoryException
    {
        NdInternalWorkspace workspace = (NdInternalWorkspace) getEntry();
        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = config.getRepositoryVersionManagerConfig();
        if (repositoryVersionManagerConfig != null)
        {
            String wksUser = workspace.getRepositoryConnection().getUser();
            // A failed completion is swallowed on purpose: the user is read again just below, and
            // a still-blank user raises NdRepositoryVersionUserIdNotFoundException.
            if (wksUser == null || wksUser.length() == 0)
            {
                try
                {
                    NdCredentialsProviderUtil.performCredentialsCompletion(
                            workspace.getRepositoryConnection(),
                            workspace.getCredentialsProvider());
                } catch (NdRepositoryException exception)
                {
                    //Not need to catch this exception. The actual user will be checked later.
                }
            }
            wksUser = workspace.getRepositoryConnection().getUser();
            if (wksUser == null || wksUser.length() == 0)
                throw new NdRepositoryVersionUserIdNotFoundException(
                        NdStrings.getMessage("CouldNotFindValidUserIdForVersioning"));

            // Versioning cannot go on without its own connection; the error message names the
            // workspace.
            NdVersioningRepositoryConnection versioningConnection = repositoryVersionManagerConfig.getVersioningRepositoryConnection();
            if (versioningConnection == null)
                throw new NdRepositoryException(NdStrings.formatWithOne("MissingConnectionConfiguration", workspace.getName()));

            // Validate workspace user with configured workspace user
            if (repositoryVersionManagerConfig.isPrivateWorkspaceSupported())
            {
                // With private workspaces, an unset configured owner defaults to the versioning
                // connection's user, and that user is stored back into the config. Without private
                // workspace support, the workspace user itself is written as the owner and no
                // comparison is made.
                String wksUserConfig = repositoryVersionManagerConfig.getWorkspaceUser();
                if (wksUserConfig == null || wksUserConfig.length() == 0)
                {
                    wksUserConfig = versioningConnection.getUser();
                    if (wksUserConfig != null && wksUserConfig.length() > 0)
                        repositoryVersionManagerConfig.setWorkspaceUser(wksUserConfig);
                }
                // The owner comparison ignores case, so "Alice" matches "alice". When no owner can
                // be found, the check is skipped.
                if (wksUserConfig != null && wksUserConfig.length() > 0 &&
                        !wksUser.equalsIgnoreCase(wksUserConfig))
                    throw new NdRepositoryVersionUserIdNotFoundException(
                            NdStrings.formatWithTwo("IsNotTheWorkspaceOwner", wksUser, workspace.getName()));
            } else
                repositoryVersionManagerConfig.setWorkspaceUser(wksUser);


            // With impersonation, the versioning connection completes its own credentials from the
            // workspace's credentials provider. Without it, the connection is handed the workspace
            // connection's credentials object.
            if (repositoryVersionManagerConfig.isImpersonate())
            {
                NdCredentialsProviderUtil.performCredentialsCompletion(versioningConnection,
                        workspace.getCredentialsProvider());
                // Only user/password credentials receive the encryption manager, and only when one
                // was already set on the workspace, for example by configureEncryption.
                if (workspace.getEncryptionManager() != null &&
                        versioningConnection.getCredentials() instanceof NdBaseUserPasswordCredentials
                        )
                    ((NdBaseUserPasswordCredentials) versioningConnection.getCredentials()).
                            setEncryptionManager(workspace.getEncryptionManager());
            } else
                versioningConnection.setCredentials(workspace.getRepositoryConnection().getCredentials());

            // When the workspace's storage connection is shared and the versioning connection is
            // native over a shared connection, the shared connection info is copied from storage
            // into that inner connection.
            NdWorkspaceConnection conn = (NdWorkspaceConnection) workspace.getRepositoryConnection();
            NdWorkspaceConnection storageConn = workspace.getWorkspaceConnectionManager().getStorageWorkspaceConnection(conn);
            if (storageConn instanceof NdSharedRepositoryWorkspaceConnection &&
                    versioningConnection instanceof NdNativeVersioningRepositoryConnection)
            {
                NdRepositoryConnection vConn = ((NdNativeVersioningRepositoryConnection) versioningConnection).getRepositoryConnection();
                if (vConn instanceof NdSharedRepositoryWorkspaceConnection)
                    ((NdSharedRepositoryWorkspaceConnection) storageConn).
                            copySharedConnectionInfoTo((NdSharedRepositoryWorkspaceConnection) vConn);
            }

            // With no version manager factory the workspace keeps its current version manager.
            // Otherwise the new manager's entry filter is added to the workspace, and the manager
            // is wrapped in a proxy that carries an authorization manager.
            NdRepositoryVersionManagerFactory versionFactory = repositoryVersionManagerConfig.getRepositoryVersionManagerFactory();
            if (versionFactory != null)
            {
                NdWorkspaceVersionManager verManager = (NdWorkspaceVersionManager) versionFactory.newWorkspaceVersionManager(workspace);
                addVersionEntryFilter(workspace, verManager);

                NdRepositoryAuthorizationManager authorizationManager = workspace.getRepositoryAuthorizationManager();
                // A new authorization manager is created and opened here only when the workspace
                // has none. It is passed to the proxy and not set on the workspace by this method.
                if (authorizationManager == null)
                    authorizationManager = createWorkspaceAuthorizationManager();
                NdWorkspaceVersionManagerProxy workspaceVersionManager =
                        new NdWorkspaceVersionManagerProxy(workspace, verManager, authorizationManager);
                workspace.setWorkspaceVersionManager(workspaceVersionManager);
            }

            // The admin and the system version manager come from the versioning connection, so
            // they are set up whether or not a version manager factory exists.
            NdRepositoryVersionSystemAdminFactory versionAdminFactory = versioningConnection.getRepositoryVersionSystemAdminFactory();
            if (versionAdminFactory != null)
            {
                workspace.setRepositoryVersionSystemAdmin(versionAdminFactory.newRepositoryVersionSystemAdmin());
            }

            NdVersioningSystemVersionManagerFactory systemVersionManagerFactory = versioningConnection.getVersioningSystemVersionManagerFactory();
            if (systemVersionManagerFactory != null)
            {
                NdVersioningSystemVersionManager systemVersionManager =
                        systemVersionManagerFactory.newVersioningSystemVersionManager(versioningConnection);
                workspace.setSystemVersionManager(systemVersionManager);
                // The system version manager is set on the workspace first and then given the
                // workspace as its repository.
                systemVersionManager.setRepository(workspace);
            }
        }
    }

    /**
     * Repeats the user resolution from configureVersioning: credential completion is tried only
     * for a blank user, its failure is ignored, and a user still blank afterwards raises
     * NdRepositoryVersionUserIdNotFoundException.
     */
    public void validateVersioningUser(NdRepositoryConfig config) throws NdRepositoryException
    {
        NdInternalWorkspace workspace = (NdInternalWorkspace) getEntry();
        String wksUser = workspace.getRepositoryConnection().getUser();
        if (wksUser == null || wksUser.length() == 0)
        {
            try
            {
                NdCredentialsProviderUtil.performCredentialsCompletion(
                        workspace.getRepositoryConnection(),
                        workspace.getCredentialsProvider());
            } catch (NdRepositoryException exception)
            {
                //Not need to catch this exception. The actual user will be checked later.
            }
        }
        wksUser = workspace.getRepositoryConnection().getUser();
        if (wksUser == null || wksUser.length() == 0)
            throw new NdRepositoryVersionUserIdNotFoundException(
                    NdStrings.getMessage("CouldNotFindValidUserIdForVersioning"));
    }

    /**
     * A null manager, or a manager without an entry filter, adds nothing to the workspace.
     */
    private static void addVersionEntryFilter(NdWorkspace workspace, NdWorkspaceVersionManager versionManager)
    {
        if (versionManager == null)
            return;
        NdRepositoryEntryFilter filter = versionManager.getEntryFilter();
        if (filter == null)
            return;
        workspace.addEntryFilter(filter);
    }

    /**
     * If the physical repository can create authorization managers, it creates this one; otherwise
     * WorkspaceEntryHelper builds one from the workspace and this helper. Either way the manager
     * is opened on the workspace before it is returned, so callers receive an open manager.
     */
    public NdRepositoryAuthorizationManager createWorkspaceAuthorizationManager() throws NdRepositoryException
    {
        NdInternalWorkspace workspace = (NdInternalWorkspace) getEntry();
        NdRepositoryAuthorizationManager authorizationManager;
        NdRepository rep = (NdRepository) workspace.getPhysicalRepositoryEntry();
        if (rep instanceof NdRepositoryAuthorizationManagerCreator)
        {
            NdRepositoryAuthorizationManagerCreator creator = (NdRepositoryAuthorizationManagerCreator) rep;
            authorizationManager = creator.createAuthorizationManager();
        } else
            authorizationManager = WorkspaceEntryHelper.createAuthorizationManager(workspace, this);
        authorizationManager.openConnection(workspace);
        return authorizationManager;
    }

    /**
     * Returns null when the config or its external folder loader config is missing. Otherwise that
     * config's factory builds the loader for this workspace, passing the loader config along.
     */
    public NdExternalSystemFolderLoader createExternalSystemFolderLoader(NdRepositoryConfig config) throws NdRepositoryException
    {
        NdExternalSystemFolderLoader loader = null;
        if ((config != null) && (config.getExternalSystemFolderLoaderConfig()) != null)
        {
            NdExternalSystemFolderLoaderConfig loaderConfig = config.getExternalSystemFolderLoaderConfig();
            loader = loaderConfig.getExternalSystemFolderLoaderFactory()
                    .newExternalSystemFolderLoader(getWorkspace(), loaderConfig);
        }
        return loader;
    }
}
