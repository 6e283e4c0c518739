package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.config.NdRomServiceConfig;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * Copies a project to a different repository.
 *  <p>
 *  Sub projects that already exist in the target are linked and then updated or replaced,
 *  depending on the sub project process property of the published target context.
 *  Other sub projects are copied and added.
 *  </p>
 */
public class NdPromProjectCrossRepositoryCopier extends NdPromProjectInRepositoryCopier
{
	/**
	 * Constructor
	 * @param releaseContext release manager context of the project to copy
	 * @param config config for copying
	 * @param publishedContext publish config for copying
	 */
	public NdPromProjectCrossRepositoryCopier(NdPromProjectReleaseManagerContext releaseContext, NdPromProjectPublicationManagerConfig config, NdPromPublishedTargetContext publishedContext)
	{
		super(releaseContext, config, publishedContext);
	
	}
	
	/**
	 * Session data of another type is ignored. Only internal session data lets nested copiers
	 * share visited entries and errors.
	 */
	public NdPromProjectCrossRepositoryCopier(NdPromProjectReleaseManagerContext releaseContext, NdPromProjectPublicationManagerConfig config, NdPromPublishedTargetContext publishedContext, NdPromProjectCopierSessionData sessionData)
	{
		super(releaseContext, config, publishedContext);
		if (sessionData instanceof NdPromProjectCopierInternalSessionData)
			setInternalSessionData(((NdPromProjectCopierInternalSessionData)sessionData));
	}


	/**
	 * No arg Constructor
	 */
	NdPromProjectCrossRepositoryCopier()
	{
		super();
	}

	protected NdRomExtractorConfig createDefaultExtractorConfig()
	{
		NdRomExtractorConfig rc = null;
		NdRomServiceConfig serviceConfig = getServiceConfig();
		// Reads the extractor config from a publication manager config. Any other service config,
		// or none, yields null.
		if (serviceConfig != null && serviceConfig instanceof NdPromProjectPublicationManagerConfig)
			rc = ((NdPromProjectPublicationManagerConfig) serviceConfig).getRomExtractorConfig();
		return rc;
	}
	
	/**
	 * Uses the storage name of the source as display name of the target,
	 * unless the source is the root project.
	 */
	protected void copyDisplayName(NdPromProject destProject, NdPromProject targetProject) throws NdRomException
	{
		// Only non-root projects take the source storage name, and it is saved at once.
		if (!isRootProject(destProject))
		{
			targetProject.setDisplayName(destProject.getStorageName());
			targetProject.save();
		}
	}	
	
	/**
	 * Try to lookup a project with this location.
	 * 
	 * @param destProject the project whose repository root is searched
	 * @param location the location
	 * 
	 * @return the project or null if it did not exist 
	 */
	protected NdPromProject lookupProject(NdPromProject destProject, NdLocation location)
	{
		NdPromProject rc = null;
		// Searches the repository of the given project, which linkSubProject passes as the target.
		NdRomDirectory root = destProject.getRomConnectionContext().getRoot();
		try 
		{
			NdRomProject proj = null;
			NdRomEntry entry = root.lookupEntry(location);

			if (entry instanceof NdRomProject)
			{
				proj = (NdRomProject) entry;
			}
			else if (entry instanceof NdRomDirectory)
			{
				NdRomEntry search = entry;
				NdRomDirectory parent = search.getParentDirectory() != null ? search.getParentDirectory() : root;
				
				NdRomEntry[] ent = parent.getEntries();
				for (int i = 0; i < ent.length; i++)
				{
			    	NdRomEntry child = ent[i];
			    	if (child instanceof NdRomProject && matchesLocationName(child, location))
					{
						proj = (NdRomProject) child;
						break;
					}
				}
			}
			if (proj != null)
			{
				// Wraps the raw entry with the target connection's project factory.
				rc = destProject.getRomConnectionContext().getProjectFactory().createProject(proj);
			}

		} 
		catch (NdRomException e) 
		{
			// A failed lookup is recorded and treated as not found, so the caller copies the sub
			// project anew.
			getInternalSessionData().addException(e);
		}
		return rc;
	}
	
	
	/**
	 * Utility method that exists for subclass customization. 
	 * 
	 * @param proj
	 * @param release
	 * @param dest
	 * @throws NdRomException
	 */
	protected void copyProjectEntries(NdPromProject proj, NdPromInstance release, NdPromProject dest) throws NdRomException
	{
		// Unlike the in-repository copier, this marks the release without a name.
		NdPromReleaseTrackingUtil.markReleasedWithoutName(proj, release, dest);	
	}

	/**
	 * Copies the source project into the existing target project as an update.
	 * @param destProject source project
	 * @param targetProject the target project
	 * @throws NdRomException
	 */
	protected void copyAsUpdate(NdPromProject destProject, NdPromProject targetProject) throws NdRomException
	{
		// Without a release manager context nothing is copied, and the target stays linked
		// unchanged.
		if (getReleaseManagerContext() != null)
		{
			NdPromProjectReleaseManagerContext destContext = NdPromProjectReleaseManagerContextFactory.newContext(destProject, getReleaseManagerContext());
			NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext(targetProject); 
			// The target context inherits the publish properties, including subProjectProcess, so
			// nested sub projects follow the same rule.
			targetContext.copyProperties(getPublishedTargetContext());	
			// Passing the session makes visited entries and errors accumulate across the nested
			// copy. The service config must be a publication manager config, or the cast fails.
			NdPromProjectUpdateCopier copier2 = new NdPromProjectUpdateCopier(destContext, (NdPromProjectPublicationManagerConfig) getServiceConfig(), targetContext, getInternalSessionData());			
			copier2.copyProject();
		}
	}

	/**
	 * Copies the source project into the existing target project, replacing its content.
	 * @param destProject source project
	 * @param targetProject the target project
	 * @throws NdRomException
	 */
	protected void copyAsReplace(NdPromProject destProject, NdPromProject targetProject) throws NdRomException
	{
		// Same preconditions as copyAsUpdate. Only the copier type differs.
		if (getReleaseManagerContext() != null)
		{
			NdPromProjectReleaseManagerContext destContext = NdPromProjectReleaseManagerContextFactory.newContext(destProject, getReleaseManagerContext());
			NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext(targetProject); 
			targetContext.copyProperties(getPublishedTargetContext());	
			NdPromProjectReplaceCopier copier2 = new NdPromProjectReplaceCopier(destContext, (NdPromProjectPublicationManagerConfig) getServiceConfig(), targetContext, getInternalSessionData());
			copier2.copyProject();
		}
	}

	
	/**
	 * Updates or replaces an existing target sub project, depending on the
	 * sub project process property of the published target context.
	 *
	 * @param destProject source project
	 * @param targetProject the target project
	 * @throws NdRomException
	 */
	protected void copySubProject(NdPromProject destProject, NdPromProject targetProject) throws NdRomException
	{
		// 1 = update, 2 = replace, anything else only links
		switch ((Integer) getPublishedTargetContext().getProperty("subProjectProcess"))
		{
			// The property must be a non-null Integer: a null throws NullPointerException on
			// unboxing, and other types throw ClassCastException.
			case 1:
				copyAsUpdate(destProject, targetProject);
			break;

			case 2:
				copyAsReplace(destProject, targetProject);
			break;
			
			default:
			break;
		}
	}


	/**
	 * Adds the sub project to the parent being copied, will also kick off the copy of the sub project.
	 * An existing project at the child location is linked and then updated or replaced,
	 * otherwise the sub project is copied and added.
	 * @param subProj the source sub project
	 * @param targetProject the target to copy sub project into 
	 * @throws NdRomException
	 */
	public void linkSubProject(NdPromProject subProj, NdPromProject targetProject) throws NdRomException
	{
		// The child location is derived from the sub project's storage name.
		NdLocation childLoc = createChildLocation(subProj.getStorageName());
		// get the parent location
		NdLocation parentLoc = getParentLocation(childLoc, true);
		//lookup up the project to see if it exists in the target or not 
		NdPromProject proj = lookupProject(targetProject, childLoc);
		if (proj != null)
		{
			// The link is made before the update or replace, so the project stays referenced even
			// if that nested copy fails.
			targetProject.addSubProject(proj.getLocation());
			copySubProject(subProj, proj); // copy replace or update
		}
		else
		{
			// No project exists at the child location, so a full copy is made and added.
			copyAndAddSubProject(targetProject, subProj, childLoc, parentLoc, getTargetConnectionContext());
		}
	}

}
