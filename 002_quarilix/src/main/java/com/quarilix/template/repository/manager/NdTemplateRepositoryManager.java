package com.quarilix.template.repository.manager;

import com.quarilix.template.repository.action.NdTemplateRepositoryActionManager;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.filter.NdTemplateRepositoryViewManager;
import com.quarilix.template.repository.objects.NdTemplateRepositoryPath;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRoot;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryManager;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaManager;

/**
	A repository manager wraps repository access methods. It gives access to the root and the current
	region of the repository as well as to the query, action, view and schema managers.
	<p>
	The methods to manipulate the connection are <code>connect</code> and <code>disconnect</code>.
 *
 * @see NdTemplateRepositoryQueryManager
 * @see NdTemplateRepositoryViewManager
 * @see NdTemplateRepositorySchemaManager
 *
*/
public interface NdTemplateRepositoryManager
{
	/**
		Opens a connection to the external repository. It must normally be called before you can
		invoke other methods. It can also be called after <code>disconnect</code>.

		@param path the <code>NdTemplateRepositoryPath</code> of the region to use; may be null
		@throws NdTemplateRepositoryException if something goes wrong during execution
	*/
	void connect(NdTemplateRepositoryPath path) throws NdTemplateRepositoryException;


	/**
		Closes the connection, which releases external resources.

		@throws NdTemplateRepositoryException if something goes wrong during execution
	*/
	void disconnect() throws NdTemplateRepositoryException;


	/**
		Relinquishes any data associated with this manager.

		@throws NdTemplateRepositoryException if something goes wrong during execution
	*/
		void shutdown() throws NdTemplateRepositoryException;


	/**
		Retrieves the root of the repository.

		@return the <code>NdTemplateRepositoryRoot</code> of the repository
	*/
	NdTemplateRepositoryRoot getRoot();


	/**
		Retrieves the current region of the repository.

		@return the current <code>NdTemplateRepositoryRegion</code> of the repository
	*/
	NdTemplateRepositoryRegion getRegion();


	/**
		Retrieves the manager which handles queries to the repository.

		@return the <code>NdTemplateRepositoryQueryManager</code> which handles queries to the repository
	*/
	NdTemplateRepositoryQueryManager getQueryManager();


	/**
		Retrieves the manager which handles actions on the repository.

		@return the <code>NdTemplateRepositoryActionManager</code> which handles actions on the repository
	*/
	NdTemplateRepositoryActionManager getActionManager();


	/**
		Retrieves the manager which handles views on the repository.

		@return the <code>NdTemplateRepositoryViewManager</code> which handles views on the repository
	*/
	NdTemplateRepositoryViewManager getViewManager();


	/**
		Retrieves the manager which handles the schema of the repository.

		@return the <code>NdTemplateRepositorySchemaManager</code> of the repository
	*/
	NdTemplateRepositorySchemaManager getSchemaManager();
}
