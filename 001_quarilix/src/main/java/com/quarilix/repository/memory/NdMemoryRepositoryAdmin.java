package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.util.NdBaseObject;

/**
 * Implements an in-memory repository workspace.
 */
public class NdMemoryRepositoryAdmin
	implements NdRepositoryAdmin
{
	/**
	 * Creates a workspace
	 * @param connectionArg the connection, which must be a memory repository connection
	 * @param configArg the repository configuration, or null if none is needed.
	 * @throws com.quarilix.repository.base.NdRepositoryException
	 */
	public void createWorkspace(NdWorkspaceConnection connectionArg,
								NdRepositoryConfig configArg)
		throws NdRepositoryException
	{
		// A null connection or a connection of another kind is rejected here. removeWorkspace has
		// no such check and fails on the cast instead.
		if ((connectionArg == null) || (! (connectionArg instanceof NdMemoryRepositoryConnection)))
			throw new NdRepositoryException(NdStrings.lookup("AMemoryRepositoryConnectionIsRequiredForMemoryRepositoryWorkspaceCreation"));
		NdMemoryRepositoryConnection repositoryConnection = (NdMemoryRepositoryConnection)connectionArg;
		// The connection must not already carry a repository. Otherwise the new instance would
		// become a delegate instead of a new workspace.
		NdBaseObject.advAssert(repositoryConnection.getRepository() == null);
		// The constructor registers the repository on the connection, so no reference needs
		// keeping here.
		NdMemoryRepository repository = new NdMemoryRepository(repositoryConnection);
		if (configArg != null)
			repository.setRepositoryConfig(configArg);
	}

	/**
	 * Removes an in-memory workspace.
	 * @param connectionArg the memory repository connection of the workspace
	 * @throws com.quarilix.repository.base.NdRepositoryException
	 */
	public void removeWorkspace(NdWorkspaceConnection connectionArg)
        throws NdRepositoryException
    {
		NdMemoryRepositoryConnection repositoryConnection = (NdMemoryRepositoryConnection)connectionArg;
		// Detaching leaves the next repository built on this connection to become a new, empty
		// primary.
		repositoryConnection.setRepository(null);
	}
}
