package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.tools.NdJdbcRepositoryUtil;

/**
 * JDBC implementation of NdRepositoryAdmin.
 */
public class NdJdbcRepositoryAdmin implements NdRepositoryAdmin {

    /**
     * Creates workspace in a JDBC repository.
     * @param workspaceCon workspace connection, must be instance of JDBC repository connection
     * @param repositoryConfig repository config
     * @throws NdRepositoryException NdRepositoryException will be thrown if workspace can not be created
     * or if workspace connection is not an instance of JDBC repository connection
     */
    public void createWorkspace(NdWorkspaceConnection workspaceCon, NdRepositoryConfig repositoryConfig) throws NdRepositoryException {
        // Null and non-JDBC connections are rejected before anything is created.
        if(workspaceCon == null || !(workspaceCon instanceof NdJdbcRepositoryConnection))
            throw new NdRepositoryException(NdStrings.getString("AJdbcRepositoryConnectionIsRequiredForJdbcRepositoryWorkspaceCreation"));
        NdJdbcRepositoryUtil util = new NdJdbcRepositoryUtil();
        // The workspace is created first; the repository below opens against it.
        util.createWorkspace(workspaceCon, "");

        //create repository config and save it.
        NdJdbcRepository jdbcRepository = new NdJdbcRepository(workspaceCon);
        // The repository must be connected before setRepositoryConfig, which fetches the accessor
        // and throws otherwise.
        jdbcRepository.openConnection(1);
        // Without a config, nothing is written. The repository is left open after this call.
        if(repositoryConfig != null) jdbcRepository.setRepositoryConfig(repositoryConfig);
    }

    /**
     * Removes workspace from a JDBC repository.
     * @param workspaceCon workspace connection
     * @throws NdRepositoryException NdRepositoryException will be thrown if workspace can not be removed
     */
    public void removeWorkspace(NdWorkspaceConnection workspaceCon) throws NdRepositoryException {
        NdJdbcRepositoryUtil util = new NdJdbcRepositoryUtil();
        // No type check is made here; the connection goes straight to the utility.
        util.deleteWorkspace(workspaceCon);
    }

}
