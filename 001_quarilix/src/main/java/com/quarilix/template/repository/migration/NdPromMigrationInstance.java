/*
 * Rebinds an instance read from a source repository to the target side in one pass. migrate adopts
 * the collected key when there is one, moves the instance to the target project and rewrites every
 * template reference in its tree. It then clears the repository location and hands the instance to
 * the target manager. Without a collected key the instance keeps its current GUID.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.DeterminatorKey;

/**
 * An instance loaded from a source repository. migrate turns it into an instance of the target
 * project: it takes the key collected for its source location, refers to the migrated templates
 * and belongs to the target manager.
 */
public class NdPromMigrationInstance extends NdPromInstance
{
	NdPromMigrationInstance(NdPromProject project, String id, NdRepositoryItemReference templateReference)
	{
		super(project, id, templateReference);
	}

	public void migrate(NdMigrationContext context)
	{
		// The key is looked up first, while the instance still has its own full location and
		// project.
		DeterminatorKey key = context.getDefinition(getFullLocation().toString());
		if (key != null)
		{
			setRepositoryItemGUID(key, false);
		}
		setProject(context.getProject());
		migrateReferences(this, context);
		setRepositoryLocation(null);
		setManager(context.getTargetManager());
	}

	/**
	 * The template references of the instantiation and of its sub-instantiations are mapped to
	 * the target repository.
	 */
	private static void migrateReferences(NdInstantiation instantiation, NdMigrationContext context)
	{
		NdReference reference = instantiation.getTemplateElementReference();
		if (reference != null)
		{
			instantiation.setTemplateElementReference(MigrationHelper.resolveReference(null, reference, context));
		}
		NdInstantiation[] subInstantiations = instantiation.getSubInstantiations();
		// Recurses depth first, so references at every nesting level are rewritten before migrate
		// moves on.
		for (int i = 0; i < subInstantiations.length; i++)
		{
			migrateReferences(subInstantiations[i], context);
		}
	}
}
