package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.template.repository.NdRomFactory;

/**
 * Provides ability to create and remove repositories hosted on MongoDB servers.
 */
public class NdMongoRepositoryAdmin implements NdRepositoryAdmin {

	/**
	 * Creates a new workspace using the specified repository connection and config. If the config is null, the
	 * repository config is not saved.
	 *
	 * @throws NdRepositoryException if the workspace/ repository could not be created
	 */
	public void createWorkspace(final NdWorkspaceConnection conn, final NdRepositoryConfig config)
			throws NdRepositoryException {
		// Only MongoDB connections are accepted. Null or any other type is rejected before a
		// repository is built.
		if (conn == null || !(conn instanceof NdMongoRepositoryConnection)) {
			throw new NdRepositoryException(NdStrings.getString(
					"AMongoDBRepositoryConnectionIsRequiredForMongoDBRepositoryWorkspaceCreation"));
		}

		final NdMongoRepositoryConnection connection = (NdMongoRepositoryConnection) conn;

		// The repository is never opened, because setRepositoryConfig connects the accessor
		// itself. If the default credentials provider is null, the connection's own provider is
		// used.
		final NdMongoRepository repository = new NdMongoRepository(connection,
				NdRomFactory.getDefaultCredentialsProvider());
		// With a null config, nothing is written to the database.
		if (config != null) {
			repository.setRepositoryConfig(config);
		}
	}

	/**
	 * Removes the specified workspace. Causes the related database to be deleted.
	 *
	 * @throws NdRepositoryException if the repository could not be removed
	 */
	public void removeWorkspace(final NdWorkspaceConnection workspaceConnection) throws NdRepositoryException {
		// A non-MongoDB connection fails here with ClassCastException rather than
		// NdRepositoryException.
		final NdMongoRepositoryConnection conn = (NdMongoRepositoryConnection) workspaceConnection;
		final NdMongoRepository repository = new NdMongoRepository(conn, NdRomFactory.getDefaultCredentialsProvider());
		// Drops the whole database through the accessor, without opening the repository.
		repository.removeRepository();
	}
}
