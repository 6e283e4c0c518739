/*
 * Creates in-memory repositories for the repository tools: createRepository either builds a
 * versioning repository through the config's versioning connection or a plain workspace through
 * NdMemoryRepositoryAdmin.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.memory.NdMemoryRepositoryAdmin;

public class NdMemoryRepositoryUtil extends NdRepositoryUtilBase implements NdRepositoryFactoryUtil {

    public void createRepository(NdRepositoryConnection curConnection, NdRepositoryConfig config,
        String repBaseLocation, String remoteCreateFileName, NdRepositoryConnection templateConnection)
        throws NdRepositoryException {
        // Same dispatch as the file utility: a versioning connection found null-safe along the
        // config chain wins, and anything else becomes a plain workspace.
        if ((config != null) && (config.getRepositoryVersionManagerConfig() != null) &&
                (config.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection() != null)) {
            config.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection().
                getRepositoryVersionSystemAdminFactory().newRepositoryVersionSystemAdmin().
            createVersioningRepository(config);
        } else {
            // curConnection must be an NdWorkspaceConnection for this cast.
            new NdMemoryRepositoryAdmin().createWorkspace((NdWorkspaceConnection) curConnection, config);
        }
    }

    public void createWorkspace(NdRepositoryConnection connection, String workspaceA)
        throws NdRepositoryException {
    }

    public void deleteWorkspace(NdRepositoryConnection connection) throws NdRepositoryException {
    }
}
