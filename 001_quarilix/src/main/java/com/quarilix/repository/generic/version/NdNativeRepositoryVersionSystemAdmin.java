/*
 * Sets up and maintains native versioning, in which a versioning connection wraps an ordinary
 * workspace connection to a separate repository that serves as the attic. Every public method
 * throws unless the versioning connection it works with is an
 * NdNativeVersioningRepositoryConnection. The create and remove methods obtain an
 * NdRepositoryAdmin from a connection's admin factory and let it create or remove the workspace.
 * Configuration moves between attic and workspace in the same way each time: an NdRepositoryConfig
 * is read from one storage repository, its attic flag and versioning connection are changed, and
 * it is written through the other. Lock listing and lock release open an
 * NdNativeRepositoryVersionManager for a single call and close it afterwards.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.util.NdIOUtil;

import java.io.File;

public class NdNativeRepositoryVersionSystemAdmin implements
        NdRepositoryVersionSystemAdmin {

    /**
     * Creates the attic itself: the workspace behind the wrapped connection is created from the
     * caller's config, with that config flagged as attic. It throws when the config has no version
     * manager config, when that config's versioning connection is not native, or when the wrapped
     * connection is null.
     */
    public void createVersioningRepository(NdRepositoryConfig config) throws NdRepositoryException {
        NdRepositoryVersionManagerConfig mgrConfig = config.getRepositoryVersionManagerConfig();
        if (mgrConfig == null) {
            throw new NdRepositoryException(NdStrings.get("CouldNotFindVersionManagerConfiguration"));
        }

        NdVersioningRepositoryConnection con = mgrConfig.getVersioningRepositoryConnection();
        if (con instanceof NdNativeVersioningRepositoryConnection) {
            NdNativeVersioningRepositoryConnection nativeVerConn = (NdNativeVersioningRepositoryConnection) con;

            // repository connection
            NdWorkspaceConnection nativeConn = (NdWorkspaceConnection) nativeVerConn.getRepositoryConnection();

            if (nativeConn == null) {
                throw new NdRepositoryException(NdStrings.get("CouldNotFindVersionRepositoryConnection"));
            }

            // The wrapped connection receives the versioning connection's credentials provider
            // before the admin is obtained from it and uses it to create the workspace.
            nativeConn.setCredentialsProvider(nativeVerConn.getCredentialsProvider());

            NdRepositoryAdmin admin = nativeConn.getRepositoryAdminFactory().newRepositoryAdmin();

            // set as attic
            config.setAtticRepository(true);
            // With private workspaces supported, the caller's config is changed in place to drop
            // the versioning connection before it is written, so the stored attic config does not
            // point to itself.
            if (mgrConfig.isPrivateWorkspaceSupported()) {
                config.getRepositoryVersionManagerConfig().setVersioningRepositoryConnection(null);
            }

            // create the workspace
            admin.createWorkspace(nativeConn, config);

            // fix the 'native' connection (if necessary)
            if (!mgrConfig.isPrivateWorkspaceSupported() && nativeConn instanceof NdFileRepositoryConnection) {
                // Without private workspaces, the config keeps its versioning connection. It is
                // therefore reread from the new attic, the nested file connection's folder is set
                // to ".", the nested user and password are cleared, and the result is written
                // back.
                NdRepository repos = NdRepositoryFactory.newStorageRepository(nativeConn);
                config = repos.getRepositoryConfig();
                ((NdFileRepositoryConnection) ((NdNativeVersioningRepositoryConnection) config
                        .getRepositoryVersionManagerConfig().getVersioningRepositoryConnection())
                        .getRepositoryConnection()).setRepositoryFolder(".");
                ((NdNativeVersioningRepositoryConnection) config
                        .getRepositoryVersionManagerConfig()
                        .getVersioningRepositoryConnection())
                        .getRepositoryConnection().setUser(null);
                if (((NdNativeVersioningRepositoryConnection) config
                        .getRepositoryVersionManagerConfig().getVersioningRepositoryConnection())
                        .getRepositoryConnection().getPassword() != null) {
                    ((NdNativeVersioningRepositoryConnection) config
                            .getRepositoryVersionManagerConfig()
                            .getVersioningRepositoryConnection())
                            .getRepositoryConnection().setPassword(null);
                }
                // The nested connection is set, so this setUser call is forwarded to it as well.
                config.getRepositoryVersionManagerConfig()
                        .getVersioningRepositoryConnection()
                        .setUser(null);
                // The adjusted config is written through the same storage repository it was read
                // from.
                repos.setRepositoryConfig(config);
            }
        } else {
            throw new NdRepositoryException(
                    NdStrings.get("CouldNotFindNativeVersioningConnectionFromRepositoryConfiguration"));
        }
    }

    /**
     * Removes the attic by having the wrapped connection's own admin remove its workspace. It
     * throws when the wrapped connection is null, when that connection has no admin factory, or
     * when con is not native.
     */
    public void removeVersioningRepository(NdVersioningRepositoryConnection con) throws NdRepositoryException {
        if (con instanceof NdNativeVersioningRepositoryConnection) {
            // repository connection
            NdWorkspaceConnection nativeConn = (NdWorkspaceConnection) ((NdNativeVersioningRepositoryConnection) con).getRepositoryConnection();

            if (nativeConn == null) {
                throw new NdRepositoryException(NdStrings.get("CouldNotFindVersionRepositoryConnection"));
            }

            NdRepositoryAdminFactory factory = nativeConn.getRepositoryAdminFactory();
            if (factory != null) {
                NdRepositoryAdmin admin = factory.newRepositoryAdmin();
                admin.removeWorkspace(nativeConn);
            } else {
                throw new NdRepositoryException(NdStrings.get("CouldNotFindRepositoryAdminFactoryConfiguration"));
            }
        } else {
            throw new NdRepositoryException(NdStrings.get("InvalidNativeVersionRepositoryConnection"));
        }
    }

    /**
     * Prefers the versioning connection's provider and uses NdRomFactory's default provider when
     * that one is null.
     */
    private static NdCredentialsProvider getCredentialsProviderOrDefault(NdVersioningRepositoryConnection verconn) {
        NdCredentialsProvider prov = verconn.getCredentialsProvider();
        if (prov == null) {
            prov = NdRomFactory.getDefaultCredentialsProvider();
        }
        return prov;
    }

    /**
     * Creates a workspace at targetConn that is linked to the attic. The empty workspace is
     * created with a null config first. The attic's config is then read, marked as non-attic,
     * given con as its versioning connection and the target's user as workspace user, and written
     * into the new workspace.
     */
    public void createRepositoryWorkspace(NdWorkspaceConnection targetConn, NdVersioningRepositoryConnection con)
            throws NdRepositoryException {
        if (con instanceof NdNativeVersioningRepositoryConnection) {
            NdNativeVersioningRepositoryConnection nativeVerConn = (NdNativeVersioningRepositoryConnection) con;
            NdRepositoryAdminFactory factory = targetConn.getRepositoryAdminFactory();
            if (factory != null) {
                // create the workspace
                factory.newRepositoryAdmin().createWorkspace(targetConn, null);

                // read the configuration of the versioning repository
                NdWorkspaceConnection nativeConn = (NdWorkspaceConnection) nativeVerConn.getRepositoryConnection();
                // The attic config is read with con's credentials provider, or with the default
                // provider when con has none.
                NdCredentialsProvider credProv = getCredentialsProviderOrDefault(con);

                NdRepository verRepos = NdRepositoryFactory.newStorageRepository(nativeConn, credProv);
                NdRepositoryConfig verMgrRepConfig = verRepos.getRepositoryConfig();
                nativeConn = (NdWorkspaceConnection) nativeVerConn.getRepositoryConnection();

                // The user of the target connection becomes the workspace user recorded in the
                // copied config.
                String nativeWorkspaceUser = targetConn.getUser();
                verMgrRepConfig.getRepositoryVersionManagerConfig().setWorkspaceUser(nativeWorkspaceUser);

                // User and password are captured before credentials may be cleared below, and they
                // are set back on con only after the workspace config has been written.
                String tmpUser = con.getUser();
                String tmpPass = con.getPassword();

                // When no credentials factory is set, con gets the default factory derived from
                // con itself.
                if (con.getCredentialsFactory() == null) {
                    con.setCredentialsFactory(NdCredentialsProviderUtil.getDefaultCredentialsFactory(con));
                }
                // With persistence off, credentials are set to null before the config that embeds
                // con is written.
                if (!con.isPersistCredentials()) {
                    con.setCredentials(null);
                } else {
                    if (tmpUser != null) {
                        con.setUser(tmpUser);
                    }
                    if (tmpPass != null) {
                        con.setPassword(tmpPass);
                    }
                }

                String oldrf = null;
                // This applies only when both ends are file connections. A relative attic folder
                // is rewritten relative to the target workspace folder for the stored config, and
                // oldrf keeps the original value for restoring afterwards. An absolute folder is
                // left as it is, and oldrf is reset to null so that nothing is restored.
                if (nativeConn instanceof NdFileRepositoryConnection
                        && targetConn instanceof NdFileRepositoryConnection) {
                    oldrf = ((NdFileRepositoryConnection) nativeConn).getRepositoryFolder();
                    if (!new File(oldrf).isAbsolute()) {
                        String relativePath = NdIOUtil.getRelativePath(
                                ((NdFileRepositoryConnection) targetConn).getRepositoryFolder(),
                                oldrf);
                        ((NdFileRepositoryConnection) nativeConn).setRepositoryFolder(relativePath);
                    } else {
                        oldrf = null;
                    }
                }

                // The copied config describes a workspace, so it must not keep the attic flag it
                // was read with.
                verMgrRepConfig.setAtticRepository(false);
                verMgrRepConfig.getRepositoryVersionManagerConfig().setVersioningRepositoryConnection(con);

                // A credentials provider on the target connection takes precedence over the one
                // used to read the attic when the workspace config is written.
                if (targetConn.getCredentialsProvider() != null) {
                    credProv = targetConn.getCredentialsProvider();
                }
                verRepos = NdRepositoryFactory.newStorageRepository(targetConn, credProv);
                // The target repository is opened before its config is written.
                verRepos.openConnection(1);
                verRepos.setRepositoryConfig(verMgrRepConfig);

                // restore the original repository folder
                if (oldrf != null) {
                    ((NdFileRepositoryConnection) nativeConn).setRepositoryFolder(oldrf);
                }

                if (tmpUser != null) {
                    con.setUser(tmpUser);
                }

                if (tmpPass != null) {
                    con.setPassword(tmpPass);
                }

            } else {
                throw new NdRepositoryException(NdStrings.get("CouldNotFindRepositoryAdminFactoryConfiguration"));
            }
        } else {
            throw new NdRepositoryException(NdStrings.get("InvalidNativeVersionRepositoryConnection"));
        }
    }

    /**
     * Releases every lock held by the target's user, recursively from an empty-path location on
     * the attic, before the workspace is removed. As a result, no entry remains checked out by a
     * workspace that is gone. It throws when the target has no admin factory or when con is not
     * native.
     */
    public void removeRepositoryWorkspace(NdWorkspaceConnection targetConn, NdVersioningRepositoryConnection con)
            throws NdRepositoryException {
        if (con instanceof NdNativeVersioningRepositoryConnection) {
            NdNativeVersioningRepositoryConnection nativeVerConn = (NdNativeVersioningRepositoryConnection) con;
            // un-check out all entries
            String user = targetConn.getUser();
            NdLocation loc = NdLocationFactory.createLocation(new String[]{}, true);
            releaseCheckedOutEntries(loc, true, user, nativeVerConn);

            NdRepositoryAdminFactory factory = targetConn.getRepositoryAdminFactory();
            if (factory != null) {
                NdRepositoryAdmin admin = factory.newRepositoryAdmin();
                admin.removeWorkspace(targetConn);
            } else {
                throw new NdRepositoryException(NdStrings.get("CouldNotFindRepositoryAdminFactoryConfiguration"));
            }
        } else {
            throw new NdRepositoryException(NdStrings.get("InvalidNativeVersionRepositoryConnection"));
        }
    }

    /**
     * Builds a version manager over the attic only for this query and returns the lock infos at
     * loc, including entries below it when recursive is true.
     */
    public NdRepositoryEntryLockInfo[] listCheckedOutEntries(NdLocation loc, boolean recursive,
                                                             NdVersioningRepositoryConnection verCon) throws NdRepositoryException {
        if (verCon instanceof NdNativeVersioningRepositoryConnection) {
            NdNativeVersioningRepositoryConnection nativeRepConn = (NdNativeVersioningRepositoryConnection) verCon;
            NdNativeRepositoryVersionManager repos = new NdNativeRepositoryVersionManager(nativeRepConn);
            repos.openConnection();
            NdRepositoryEntryLockInfo[] infos = repos.getLockedEntryInfos(loc, recursive);
            repos.closeConnection();
            return infos;
        } else {
            throw new NdRepositoryException(NdStrings.get("InvalidNativeVersionRepositoryConnection"));
        }
    }

    /**
     * Releases the locks at loc, and below it when recursive is true, for the given user through a
     * short-lived version manager.
     */
    public void releaseCheckedOutEntries(NdLocation loc, boolean recursive, String user,
                                         NdVersioningRepositoryConnection verCon) throws NdRepositoryException {
        if (verCon instanceof NdNativeVersioningRepositoryConnection) {
            NdNativeVersioningRepositoryConnection nativeRepConn = (NdNativeVersioningRepositoryConnection) verCon;
            NdNativeRepositoryVersionManager repos = new NdNativeRepositoryVersionManager(nativeRepConn);
            repos.openConnection();
            repos.releaseLocks(loc, recursive, user);
            repos.closeConnection();
        } else {
            throw new NdRepositoryException(NdStrings.get("InvalidNativeVersionRepositoryConnection"));
        }
    }

    /**
     * Array form: releases the item locks at each given location for the user within one open
     * connection.
     */
    public void releaseCheckedOutEntries(NdLocation[] locs, String user, NdVersioningRepositoryConnection verCon)
            throws NdRepositoryException {
        if (verCon instanceof NdNativeVersioningRepositoryConnection) {
            NdNativeVersioningRepositoryConnection nativeRepConn = (NdNativeVersioningRepositoryConnection) verCon;
            NdNativeRepositoryVersionManager repos = new NdNativeRepositoryVersionManager(nativeRepConn);
            repos.openConnection();
            repos.releaseItemLocks(locs, user);
            repos.closeConnection();
        } else {
            throw new NdRepositoryException(NdStrings.get("InvalidNativeVersionRepositoryConnection"));
        }
    }

    /**
     * Pushes the workspace's config into the attic. The config is read from targetConn, flagged as
     * attic, stripped of its versioning connection, and written through the wrapped connection.
     * Both repositories are opened with the default provider, and NdRepositoryException is
     * rethrown wrapped in NdRepositoryVersionException.
     */
    public void commitWorkspaceConfiguration(NdWorkspaceConnection targetConn, NdVersioningRepositoryConnection verCon)
            throws NdRepositoryVersionException {
        if (verCon instanceof NdNativeVersioningRepositoryConnection) {
            try {
                NdRepository repos = NdRepositoryFactory.newStorageRepository(targetConn, NdRomFactory
                        .getDefaultCredentialsProvider());
                NdRepositoryConfig config = repos.getRepositoryConfig();
                NdNativeVersioningRepositoryConnection nativeVersioningConnection = (NdNativeVersioningRepositoryConnection) verCon;
                NdWorkspaceConnection nativeCon = (NdWorkspaceConnection) nativeVersioningConnection
                        .getRepositoryConnection();
                NdRepository nativeRepos = NdRepositoryFactory.newStorageRepository(nativeCon, NdRomFactory
                        .getDefaultCredentialsProvider());
                config.setAtticRepository(true);
                config.getRepositoryVersionManagerConfig().setVersioningRepositoryConnection(null);
                nativeRepos.setRepositoryConfig(config);
            } catch (NdRepositoryException re) {
                throw new NdRepositoryVersionException(re);
            }
        } else {
            throw new NdRepositoryVersionException(NdStrings.formatOne("IsNotANativeVersioningRepositoryConnection",
                    verCon.getName()));
        }
    }

    /**
     * Reverse of commitWorkspaceConfiguration: the attic config is read and written into
     * targetConn, with both repositories opened through the default provider.
     */
    public void updateWorkspaceConfiguration(NdWorkspaceConnection targetConn, NdVersioningRepositoryConnection verCon)
            throws NdRepositoryVersionException {
        if (verCon instanceof NdNativeVersioningRepositoryConnection) {
            try {
                NdRepository repo = NdRepositoryFactory.newStorageRepository(targetConn, NdRomFactory
                        .getDefaultCredentialsProvider());
                NdRepositoryConfig nativeConfig = repo.getRepositoryConfig();
                NdNativeVersioningRepositoryConnection nativeVersioningConnection = (NdNativeVersioningRepositoryConnection) verCon;
                NdWorkspaceConnection versioningCon = (NdWorkspaceConnection) nativeVersioningConnection.getRepositoryConnection();
                NdRepository ver = NdRepositoryFactory.newStorageRepository(versioningCon, NdRomFactory
                        .getDefaultCredentialsProvider());
                NdRepositoryConfig verConfig = ver.getRepositoryConfig();
                // Copies the attic configuration back into the workspace. It is flagged as a
                // non-attic repository and keeps the workspace's existing versioning connection
                // and workspace user, so neither is replaced by the attic's.
                verConfig.setAtticRepository(false);
                // The versioning connection is taken from the workspace's current config before
                // that config is overwritten at the end.
                NdVersioningRepositoryConnection cn = nativeConfig.getRepositoryVersionManagerConfig()
                        .getVersioningRepositoryConnection();
                verConfig.getRepositoryVersionManagerConfig().setVersioningRepositoryConnection(cn);
                verConfig.getRepositoryVersionManagerConfig().setWorkspaceUser(
                        nativeConfig.getRepositoryVersionManagerConfig().getWorkspaceUser());
                repo.setRepositoryConfig(verConfig);
            } catch (NdRepositoryException re) {
                throw new NdRepositoryVersionException(re);
            }
        } else {
            throw new NdRepositoryVersionException(NdStrings.formatOne("IsNotANativeVersioningRepositoryConnection",
                    verCon.getName()));
        }
    }

}
