/*
 * Hands the template engine migration instances in place of ordinary ones, all bound to the
 * project given at construction, so each loaded instantiation can later be moved to the target
 * with migrate.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.InstantiationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromProject;

/**
 * Creates the instantiations loaded from a source repository as migration instances of the
 * target project.
 */
public class NdPromMigrationInstantiationFactory implements InstantiationFactory
{
	private NdPromProject project;

	public NdPromMigrationInstantiationFactory(NdPromProject project)
	{
		this.project = project;
	}

	public NdInstantiation createInstantiation(String name, NdRepositoryItemReference itemReference)
	{
		return new NdPromMigrationInstance(project, name, itemReference);
	}
}
