/*
 * Creates the template objects used during migration: structured templates become
 * NdPromMigrationTemplate and valued ones NdPromMigrationProvider. Each is bound to the factory's
 * project and to the manager most recently passed to setManager.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateFactory;
import com.quarilix.template.repository.NdPromProject;

public class NdPromMigrationTemplateFactory implements TemplateFactory
{
	private NdPromProject project;
	private NdTemplateManager manager;

	/**
	 * Affects only templates created after the call; until then the manager is null.
	 */
	public void setManager(NdTemplateManager manager) {

		this.manager = manager;
	}

	public NdPromMigrationTemplateFactory(NdPromProject project)
	{
		this.project=project;
	}

	public NdStructuredTemplate createStructuredTemplate(String name)
	{
		NdPromMigrationTemplate tpl = new NdPromMigrationTemplate(name,this.project);
		tpl.setManager(manager);
		return tpl;
	}

	public NdValuedTemplate createValuedTemplate(String name)
	{
		NdPromMigrationProvider tpl = new NdPromMigrationProvider(name,this.project);
		tpl.setManager(manager);
		return tpl;
	}
}
