/*
 * Repository config that also carries the factory used to create schema managers.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.config.NdTemplateRepositoryConfig;

public class NdTemplateRepositorySchemaManagerConfig
	extends NdTemplateRepositoryConfig {
	public NdTemplateRepositorySchemaManagerFactory
		getTemplateRepositorySchemaManagerFactory() {
		return schemaManagerFactory;
	}

	public void setTemplateRepositorySchemaManagerFactory(
		NdTemplateRepositorySchemaManagerFactory pzTemplateRepositorySchemaManagerFactory) {
		schemaManagerFactory = pzTemplateRepositorySchemaManagerFactory;
	}

	/**
	 * Null until setTemplateRepositorySchemaManagerFactory is called; nothing here sets a default.
	 */
	private NdTemplateRepositorySchemaManagerFactory schemaManagerFactory;
}
