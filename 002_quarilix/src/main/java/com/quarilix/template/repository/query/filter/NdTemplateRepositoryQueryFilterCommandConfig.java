/*
 * Extends the repository configuration with a settable reference to the factory that builds query
 * filter commands. The getter returns whatever was last set, or null if the setter has not yet
 * been called.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.config.NdTemplateRepositoryConfig;

public class NdTemplateRepositoryQueryFilterCommandConfig
extends NdTemplateRepositoryConfig {

	private NdTemplateRepositoryQueryFilterCommandFactory templateRepositoryQueryFilterCommandFactory;

	public NdTemplateRepositoryQueryFilterCommandFactory getTemplateRepositoryQueryFilterCommandFactory ()
	{
		return (templateRepositoryQueryFilterCommandFactory);
	}

	public void setTemplateRepositoryQueryFilterCommandFactory (NdTemplateRepositoryQueryFilterCommandFactory templateRepositoryQueryFilterCommandFactory)
	{
		this.templateRepositoryQueryFilterCommandFactory = templateRepositoryQueryFilterCommandFactory;
	}
}
