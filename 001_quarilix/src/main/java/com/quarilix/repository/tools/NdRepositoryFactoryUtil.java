/*
 * Declares the create and delete operations that each repository-type utility, such as the file
 * and memory ones, implements, so the tools can create repositories and workspaces without
 * depending on the storage type.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryConfig;

public interface NdRepositoryFactoryUtil {

    public void createRepository(NdRepositoryConnection repConn,
                                 NdRepositoryConfig config, String certificate, String remoteCreateFileName, NdRepositoryConnection templateConnection)
        throws NdRepositoryException;

    public void createWorkspace(NdRepositoryConnection connection,
                                String workspaceA) throws NdRepositoryException;

    public void deleteWorkspace(NdRepositoryConnection connection) throws NdRepositoryException;
}
