/*
 * Publishes the system repository's "system" directory to other repositories.
 * publishSystemTemplates rejects attic targets and calls ensureSystemDirectory once per target
 * connection. ensureSystemDirectory opens the system workspace and requires its "system"
 * directory. With a version manager configured, it only sets the system user on the versioning
 * connection. Without one, it creates and fills a "system" directory in the target if the target
 * has none.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.tools.NdEntryUpdateInfo;

public class NdSystemRepositoryAdmin {
    public static final String SYSTEM_REPOSITORY_ADMINISTRATOR = "system_repository_administrator";
    /**
     * Appended to the copied attributes so the created target directory is marked as a system
     * directory; it is shared by all calls.
     */
    private static final NdRepositoryEntryAttribute systemDirectoryAttribute = new NdRepositoryEntryAttribute("isSystemDirectory", "true");

    /**
     * Throws NdRepositoryException when the system repository has no "system" entry. Each
     * connection it opens is closed in a finally block, the target's before the system's, even
     * when copying fails.
     */
    static NdEntryUpdateInfo[] ensureSystemDirectory(NdRepositoryConnection systemConnection,
                                                         NdRepositoryConnection secondaryConnection,
                                                         NdRepositoryConfig config, NdLocation[] locations, boolean updateTemplates, boolean updateSystem)
        throws NdRepositoryException {

        NdEntryUpdateInfo[] info = new NdEntryUpdateInfo[0];
        NdWorkspace systemRepository = NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) systemConnection);
        systemRepository.openConnection(1);
        try {

        NdWorkspaceDirectory systemDirectory
                = (NdWorkspaceDirectory) systemRepository.lookupRepositoryEntry("system");
        if (systemDirectory == null) {
            throw new NdRepositoryException(NdStrings.getString("CouldNotFindSystemDirectoryInSystemRepository"));
        }

        // attributes of the system directory, carried over when it is created elsewhere
        NdRepositoryEntryAttribute[] attributes = systemRepository.getRepositoryEntryAttributes(systemDirectory);

        NdRepositoryVersionManagerConfig versionMgrConfig = null;

        // A null config leaves versionMgrConfig null, which sends the code down the plain-copy
        // branch.
        if (config != null) {
            versionMgrConfig = config.getRepositoryVersionManagerConfig();
            config.setAtticRepository(false);
        }

        // With a version manager, nothing is copied; the versioning connection only takes over the
        // system connection's user.
        if (versionMgrConfig != null) {
            NdRepositoryConnection atticConn
                    = versionMgrConfig.getVersioningRepositoryConnection();
            atticConn.setUser(systemConnection.getUser());
        } else {
            // just copy to secondary connection

            NdWorkspace atticRepository =
                    NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) secondaryConnection);
            atticRepository.openConnection(1);
            try {

            NdWorkspaceDirectory atticSystemDirectory
                    = (NdWorkspaceDirectory) atticRepository.lookupRepositoryEntry("system");
            // An existing target "system" directory is left as it is, so publishing again does not
            // refresh its contents or attributes.
            if (atticSystemDirectory == null) {
                atticSystemDirectory
                        = atticRepository.createWorkspaceDirectory("system", false);
                // The array is one longer than the source's: with 3 source attributes, indexes 0
                // to 2 hold the copies and index 3 holds the marker.
                NdRepositoryEntryAttribute[] atticDirectoryAttributes = new NdRepositoryEntryAttribute[attributes.length + 1];
                System.arraycopy(attributes, 0, atticDirectoryAttributes, 0, attributes.length);
                atticDirectoryAttributes[attributes.length] = systemDirectoryAttribute;
                atticRepository.addRepositoryDirectory(atticSystemDirectory, atticDirectoryAttributes);

                NdRomFactorySupport.copyEntriesRecursively(systemDirectory, atticSystemDirectory);
            }
            } finally {
                atticRepository.closeConnection();
            }
        }
        } finally {
            systemRepository.closeConnection();
        }
        
        return info;
    }

    /**
     * Convenience form that passes no locations, updateTemplates true and updateSystem false, and
     * drops the returned info.
     */
    public static void publishSystemTemplates(NdRepositoryConnection systemConnection, NdRepositoryConnection[] connections) throws NdRomException {
        publishSystemTemplates(systemConnection, connections, null, true, false);
    }

    public static NdEntryUpdateInfo[] publishSystemTemplates(NdRepositoryConnection systemConnection,
                            NdRepositoryConnection[] connections, NdLocation[] locations, boolean updateTemplates, boolean updateSystem)
            throws NdRomException {

        NdEntryUpdateInfo[] info = new NdEntryUpdateInfo[0]; // no info by default

        // A null or empty array returns an empty array without opening the system repository.
        if (connections == null || connections.length <= 0) {
            return info;  // Nowhere to publish
        }

        for (int i = 0; i < connections.length; i++) {
            NdRepositoryConnection conn = connections[i];

            try {
                // The cast means a connection that is not an NdWorkspaceConnection fails with
                // ClassCastException before anything reaches it.
                NdRepositoryConfig config
                        = NdRepositoryFactory.newRepository((NdWorkspaceConnection) conn).getRepositoryConfig();

                if (config != null && config.isAtticRepository()) {
                    throw new NdRomException(
                            NdStrings.formatOne("CouldNotUpdateSystemTemplatesToAtticRepository",
                                    conn.getRepositoryName()));
                }

                // info is overwritten on each pass, so the caller gets the result for the last
                // connection only.
                info = ensureSystemDirectory(systemConnection, conn,
                            config, locations, updateTemplates, updateSystem);

            } catch (NdRepositoryException rex) {
                 // A repository error stops the loop at the failing connection, while targets
                 // earlier in the array have already been published.
                 throw new NdRomException(
                    NdStrings.formatOne("FailedToPublishSystemTemplates",
                    conn.getRepositoryName()), rex);
            }
        }

        return info;
    }
}
