package com.quarilix.template.repository.manager;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.template.repository.action.NdTemplateRepositoryActionManager;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.filter.NdTemplateRepositoryViewManager;
import com.quarilix.template.repository.objects.NdDefaultTemplateRepositoryElementFactory;
import com.quarilix.template.repository.objects.NdRepositoryWrapper;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryPath;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRoot;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryManager;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryManagerConfig;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaConstants;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaManager;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaManagerConfig;
import com.quarilix.template.repository.version.NdTemplateRepositoryVersionManager;

/**
	The default <code>NdTemplateRepositoryManager</code> for a repository.
*/
public class NdDefaultTemplateRepositoryManager
	implements NdTemplateRepositoryManager, NdTemplateRepositorySchemaConstants
{
	private NdRepository repository;
	private NdRepositoryConfig repositoryConfig;
	/**
	 * Set once in the constructor and reused by every connect.
	 */
	private int openMode;
	/**
	 * Null until connect succeeds, and cleared again by disconnect.
	 */
	private NdTemplateRepositoryRoot root;
	private NdTemplateRepositoryRegion region;
	private NdTemplateRepositoryQueryManager queryManager;
	private NdTemplateRepositoryActionManager actionManager;
	private NdTemplateRepositoryViewManager viewManager;
	private NdTemplateRepositorySchemaManager schemaManager;
	private NdTemplateRepositoryVersionManager versionManager;

	/**
		Creates a <code>NdDefaultTemplateRepositoryManager</code> from a configuration.
		The constructor reads the connection mode and creates the schema, query and version
		managers; it does not connect to the repository.

		@param config the <code>NdTemplateRepositoryManagerConfig</code> which is used to configure this manager
		@throws NdTemplateRepositoryException if the connection mode is not one of READ_WRITE, READ_ONLY or NONE
	*/
	public NdDefaultTemplateRepositoryManager(NdTemplateRepositoryManagerConfig config)
		throws NdTemplateRepositoryException
	{
		// Only read here and used at connect. A null config fails with NullPointerException before
		// the mode is checked.
		repositoryConfig = config.getRepositoryConfig();

		// open modes passed to NdRepository.openConnection: 1 read/write, 0 read only, -1 none
		String connectionMode = config.getConnectionMode();
		// A null mode means read/write, the same as "READ_WRITE". The comparisons are case
		// sensitive, so "read_only" is rejected.
		if (connectionMode == null) {
			openMode = 1;
		}
		else if (connectionMode.equals("READ_WRITE")) {
			openMode = 1;
		}
		else if (connectionMode.equals("READ_ONLY")) {
			openMode = 0;
		}
		else if (connectionMode.equals("NONE")) {
			openMode = -1;
		}
		else throw new NdTemplateRepositoryException();

		// The schema, query and version configs must all be set, because each is dereferenced
		// without a null check.
		NdTemplateRepositorySchemaManagerConfig templateRepositorySchemaManagerConfig = config.getTemplateRepositorySchemaManagerConfig();
		schemaManager = (NdTemplateRepositorySchemaManager)
			templateRepositorySchemaManagerConfig.getTemplateRepositorySchemaManagerFactory().
				newSchemaManager(templateRepositorySchemaManagerConfig);

		// The query manager receives this object before the constructor has finished.
		// versionManager is still null here, and root and region stay null until connect.
		NdTemplateRepositoryQueryManagerConfig templateRepositoryQueryManagerConfig = config.getTemplateRepositoryQueryManagerConfig();
		queryManager = (NdTemplateRepositoryQueryManager)
			templateRepositoryQueryManagerConfig.getTemplateRepositoryQueryManagerFactory().
				newRepositoryQueryManager(templateRepositoryQueryManagerConfig, this);

		// The factory result is cast, so a factory returning another type fails with
		// ClassCastException.
		versionManager = (NdTemplateRepositoryVersionManager)
			config.getTemplateRepositoryVersionManagerConfig().getTemplateRepositoryVersionManagerFactory().newRepositoryVersionManager();
	}


	/**
		Opens a connection to the external repository. It must normally be called before you can
		invoke other methods. It can also be called after <code>disconnect</code>.
		The current region is the region found at the given path below the root.

		@param path the <code>NdTemplateRepositoryPath</code> of the region to use;
		may be null, in which case the path &quot;System/DefaultRegion&quot; is used
		@throws NdTemplateRepositoryException if the connection fails or the path does not lead to a region
	*/
	public void connect(NdTemplateRepositoryPath path) throws NdTemplateRepositoryException
	{
		try {
			// A new repository object is made on every call, which is what allows connect again
			// after disconnect.
			repository = NdRepositoryFactory.newRepository(repositoryConfig);
			repository.openConnection(openMode);
			// The root must receive the opened repository before the lookupElement call below. The
			// casts require the factory result to be both a root and an NdRepositoryWrapper.
			root = (NdTemplateRepositoryRoot) new NdDefaultTemplateRepositoryElementFactory(2).newElement(repositoryConfig.getRepositoryName(), null, this);
			((NdRepositoryWrapper)root).setRepository(repository);
		} catch (NdRepositoryException e) {
			// Only NdRepositoryException is wrapped. By this point repository may already hold the
			// newly created object.
			throw new NdTemplateRepositoryException(e);
		}

		if (path == null)
			path = NdTemplateRepositoryPath.fromString("System/DefaultRegion");

		NdTemplateRepositoryElement element  = root.lookupElement(path);

		// instanceof is false for null, so a missing element and a non-region element both raise
		// the exception.
		if (element instanceof NdTemplateRepositoryRegion)
			region = (NdTemplateRepositoryRegion)element;
		else
			throw new NdTemplateRepositoryException();
	}


	/**
		Closes the connection, which releases external resources. The root and region are
		cleared even if closing fails.

		@throws NdTemplateRepositoryException if something goes wrong during execution
	*/
	public void disconnect() throws NdTemplateRepositoryException
	{
		try {
			// Requires a prior connect, since repository is null until then.
			repository.closeConnection();
		} catch (NdRepositoryException e) {
			throw new NdTemplateRepositoryException(e);
		} finally {
			// Cleared even when closing fails, so getRoot and getRegion return null afterward. The
			// repository field itself is kept.
			root = null;
			region = null;
		}
	}


	/**
		Does nothing in this implementation.

		@throws NdTemplateRepositoryException if something goes wrong during execution
	*/
	public void shutdown() throws NdTemplateRepositoryException
	{
	}


	/**
		Retrieves the root of the repository.

		@return the <code>NdTemplateRepositoryRoot</code> of the repository, or <code>null</code> when not connected
	*/
	public NdTemplateRepositoryRoot getRoot()
	{
		return root;
	}


	/**
		Retrieves the current region of the repository.

		@return the current <code>NdTemplateRepositoryRegion</code> of the repository
	*/
	public NdTemplateRepositoryRegion getRegion()
	{
		// Null before connect and after disconnect.
		return region;
	}


	/**
		Retrieves the manager which handles queries to the repository.

		@return the <code>NdTemplateRepositoryQueryManager</code> which handles queries to the repository
	*/
	public NdTemplateRepositoryQueryManager getQueryManager()
	{
		return queryManager;
	}


	/**
		Retrieves the manager which handles actions on the repository.

		@return the <code>NdTemplateRepositoryActionManager</code> which handles actions on the repository
	*/
	public NdTemplateRepositoryActionManager getActionManager()
	{
		return actionManager;
	}


	/**
		Retrieves the manager which handles views on the repository.

		@return the <code>NdTemplateRepositoryViewManager</code> which handles views on the repository
	*/
	public NdTemplateRepositoryViewManager getViewManager()
	{
		return viewManager;
	}


	/**
		Retrieves the manager which handles the schema of the repository.

		@return the <code>NdTemplateRepositorySchemaManager</code> of the repository
	*/
	public NdTemplateRepositorySchemaManager getSchemaManager()
	{
		return schemaManager;
	}
}
