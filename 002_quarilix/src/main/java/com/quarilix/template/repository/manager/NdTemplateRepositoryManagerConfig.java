package com.quarilix.template.repository.manager;

import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdJndiRepositoryConfig;
import com.quarilix.repository.url.NdUrlRepositoryConfig;
import com.quarilix.template.repository.config.NdTemplateRepositoryConfig;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryManagerConfig;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaManagerConfig;
import com.quarilix.template.repository.version.NdTemplateRepositoryVersionManagerConfig;

/**
	The NdTemplateRepositoryManagerConfig configures a repository manager, including the underlying repository
	implementation and the configurations for the various manager sub-elements.
*/
public class NdTemplateRepositoryManagerConfig extends NdTemplateRepositoryConfig
{
	private NdTemplateRepositoryManagerFactory managerFactory;

	/**
	 * Expected values are null, "READ_WRITE", "READ_ONLY" or "NONE". This setter accepts any
	 * string; NdDefaultTemplateRepositoryManager rejects other values.
	 */
	private String connectionMode;
	/**
	 * All four repository setters write this one field, so the last call wins and only one
	 * repository kind is configured.
	 */
	private NdRepositoryConfig repositoryConfig;
	private NdTemplateRepositorySchemaManagerConfig schemaManagerConfig;
	private NdTemplateRepositoryQueryManagerConfig queryManagerConfig;
	private NdTemplateRepositoryVersionManagerConfig versionManagerConfig;


	/**
		Retrieves the factory that will create managers for this config.

		@return the factory which will create managers for this config
	*/
	public NdTemplateRepositoryManagerFactory getTemplateRepositoryManagerFactory() { return managerFactory; }


	/**
		Sets the factory that will create managers for this config.

		@param factory the factory which will create managers for this config
	*/
	public void setTemplateRepositoryManagerFactory(NdTemplateRepositoryManagerFactory factory) { managerFactory = factory; }


	public String getConnectionMode() { return connectionMode; }
	public void setConnectionMode(String s) { connectionMode = s; }


	/**
	 * Null until one of the four setters is called.
	 */
	public NdRepositoryConfig getRepositoryConfig() { return repositoryConfig; }
	public void setFileRepositoryConfig(NdFileRepositoryConfig config) { repositoryConfig = config; }
	public void setJdbcRepositoryConfig(NdJdbcRepositoryConfig config) { repositoryConfig = config; }
	public void setJndiRepositoryConfig(NdJndiRepositoryConfig config) { repositoryConfig = config; }
	public void setUrlRepositoryConfig(NdUrlRepositoryConfig config) { repositoryConfig = config; }


	/**
	 * The schema, query and version configs must all be set before
	 * NdDefaultTemplateRepositoryManager is constructed, which dereferences each without a check.
	 */
	public NdTemplateRepositorySchemaManagerConfig getTemplateRepositorySchemaManagerConfig()
		{ return schemaManagerConfig; }
	public void setTemplateRepositorySchemaManagerConfig(NdTemplateRepositorySchemaManagerConfig config)
		{ schemaManagerConfig = config; }


	public NdTemplateRepositoryVersionManagerConfig getTemplateRepositoryVersionManagerConfig()
		{ return versionManagerConfig; }
	public void setTemplateRepositoryVersionManagerConfig(NdTemplateRepositoryVersionManagerConfig config)
		{ versionManagerConfig = config; }


	public NdTemplateRepositoryQueryManagerConfig getTemplateRepositoryQueryManagerConfig()
		{ return queryManagerConfig; }
	public void setTemplateRepositoryQueryManagerConfig(NdTemplateRepositoryQueryManagerConfig config)
		{ queryManagerConfig = config; }
}
