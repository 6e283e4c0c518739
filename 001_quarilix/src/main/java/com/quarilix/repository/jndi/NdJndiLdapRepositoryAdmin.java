/*
 * Creates and removes LDAP repository workspaces by delegating to NdJndiLdapRepositoryUtil.
 * Creation also opens a repository over the new workspace and can apply a configuration to it.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.tools.NdJndiLdapRepositoryUtil;

import java.io.File;
import java.io.FileWriter;

public class NdJndiLdapRepositoryAdmin implements NdRepositoryAdmin {

	private void createDirectoryAndFile(File baseDir, File workspaceDir, boolean createDir) throws NdRepositoryException {
		try {
			if (createDir) {
				baseDir.mkdir();
			}
			(new FileWriter(workspaceDir)).close();
		} catch (Exception error) {
			throw new NdRepositoryException(error);
		}
	}

	/**
	 * Creates a new repository using the connection information specified.
	 */
	public void createWorkspace(NdWorkspaceConnection conn, NdRepositoryConfig repositoryConfig) throws NdRepositoryException {
		// Only an LDAP connection is accepted; a null or any other connection type goes to the
		// else branch and raises NdRepositoryException before anything is created.
		if ((conn != null) && (conn instanceof NdJndiLdapRepositoryConnection)) {
			NdJndiLdapRepositoryConnection ldapConnection = (NdJndiLdapRepositoryConnection)conn;
			NdJndiLdapRepositoryUtil ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();

			// we need to create a new LDAP workspace in the directory indicated by the connection information
			ldapRepositoryUtil.createWorkspace(ldapConnection, "");

			// The workspace must exist before a repository is built from the same connection and
			// opened. The configuration is set only after opening, and the call is skipped when
			// the configuration is null.
			NdJndiRepository sdkRepository = new NdJndiLdapRepository(conn);
			sdkRepository.openConnection(1);
			if (repositoryConfig != null) {
				sdkRepository.setRepositoryConfig(repositoryConfig);
			}

		} else {
			// LdapRepositoryConnection required for LdapRepository workspace creation
			throw new NdRepositoryException(NdStrings.get("ALdapRepositoryConnectionIsRequiredForLdapRepositoryWorkspaceCreation"));
		}
	}

	/**
	 * Deletes an existing repository.
	 */
	public void removeWorkspace(NdWorkspaceConnection conn) throws NdRepositoryException {
		// Unlike createWorkspace, there is no connection type check here; the connection is passed
		// straight to the utility.
		NdJndiLdapRepositoryUtil ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();
		ldapRepositoryUtil.deleteWorkspace(conn);
	}
}
