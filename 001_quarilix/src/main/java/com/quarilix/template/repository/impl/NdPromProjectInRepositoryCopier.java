package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromProjectErrorListener;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomManagementPropertySetter;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.config.NdPromProjectReleaseManagerConfig;
import com.quarilix.template.repository.config.NdRomServiceConfig;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

/**
 * Copies a project with its directories and sub projects to a different location
 * in the same repository. When errors occurred, invalid instances are pruned from the copy.
 */
public class NdPromProjectInRepositoryCopier extends NdAbstractPromProjectCopier
{
	/**
	 * No-arg constructor
	 */
	NdPromProjectInRepositoryCopier() 
	{
		super();
	}

	NdPromProjectInRepositoryCopier(NdPromProjectReleaseManagerContext releaseContext, NdRomServiceConfig config, NdPromPublishedTargetContext publishedContext)
	{
		super(releaseContext, config, publishedContext);
	}

	public NdPromProjectInRepositoryCopier(NdPromProjectReleaseManagerContext releaseContext, NdPromProjectReleaseManagerConfig config, NdPromPublishedTargetContext publishedContext)
	{
		this(releaseContext, (NdRomServiceConfig) config, publishedContext);
	}

	/**
	 * Copies the contents of a directory from one location in a Repository to another
	 * 
	 * @param destProject the source project
	 * @param source The source directory
	 * @param target A directory which is a shallow copy of the source directory but with a
	 *                different location
	 * 
	 * @throws NdRomException  In case of error
	 */
	private void copyDirectoryContents(NdPromProject destProject, NdRomDirectory source, NdRomMutableDirectory target) throws NdRomException
	{
		// Only entries that are not deleted are copied. Items are checked again below for logical
		// deletion.
		NdRomEntry[] entries = RepositoryEntryUtil.getAllEntries(source, false);
		
		// If the current directory has children
		if (entries != null && entries.length > 0)
		{
			for (int i = 0; i < entries.length; i++)
			{
				// If the current entry is an item
				if (entries[i] instanceof NdRomItem)
				{
					NdRomItem item = (NdRomItem) entries[i];
					
					// If the item has content and is not logically deleted
					if (item.getContent() != null && 
						!item.isLogicallyDeleted())
					{
						// If the item is a proxied instance
						if (isProxiedPromInstance(item))
						{
							// Copy the actual version of the item
							NdRomMutableItem copy = copyItem(target, (NdRomItem) ((NdFilteredContentProxy) item).getProxyTarget());
							getInternalSessionData().addItem(copy);
						}
						// Copy the item directly
						else
						{
							copyItem(target, item);
						}
					}
				}
				// Otherwise it is a directory
				else
				{
					// Create a shallow copy of the directory
					NdRomMutableDirectory copy = (NdRomMutableDirectory) target.createDirectory(entries[i].getStorageName(), true);
					
					// Copy the directory's contents
					copyDirectoryContents(destProject, (NdRomDirectory) entries[i], copy);
					// The release is marked only after the subdirectory's contents are copied.
					NdPromReleaseTrackingUtil.markDirectoryReleased((NdRomDirectory) entries[i], copy);
				}
			}
		}
		
		// Attributes and management properties are applied after the children. The target must
		// implement NdRomManagementPropertySetter, or the cast below fails.
		copyEntryAttributes(source, target);
		
		String[] propertyNames = source.getManagementPropertyNames();
		for (int i = 0; i < propertyNames.length; ++i)
		{
			String propertyName = propertyNames[i];
			String propertyValue = source.getManagementPropertyValue(propertyName);
			((NdRomManagementPropertySetter) target).setManagementPropertyValue(propertyName, propertyValue);
		}
	}

	/**
	 * Copies one directory to the new project
	 * 
	 * @param rootDirectoryCopy the directory in which the copy is created
	 * @param destinationProject the source project
	 * @param sourceDirectory A directory whose contents need to be copied to the target project
	 * @param targetProject the new project
	 * @throws NdRomException 
	 */
	private void copyDirectory(NdRomMutableDirectory rootDirectoryCopy, NdPromProject destinationProject, NdRomDirectory sourceDirectory, NdPromProject targetProject) throws NdRomException
	{
		// Directory copy
		NdRomMutableDirectory dirCopy = null;
		// Checks if the directory is a system directory
		if (isSystemDirectory(sourceDirectory))
		{
			// Add the system directory to the project
			targetProject.addDirectory(sourceDirectory.getLocation());
		}
		
		// Not a system directory, copy
		else
		{
			try
			{
				// Virtual directories are not copied
				if (!sourceDirectory.getWorkspaceEntry().isVirtual())
				{
					//  Do a shallow copy of the directory
					dirCopy = (NdRomMutableDirectory) rootDirectoryCopy.createDirectory(sourceDirectory.getStorageName(), true);

					// Copy the contents of the original directory
					copyDirectoryContents(destinationProject, sourceDirectory, dirCopy);
					
					// Display name is the original one followed by the target project's name
					dirCopy.setDisplayName(sourceDirectory.getDisplayName() + " (" + targetProject.getDisplayName() + ")");
	
					// Add the new directory to the project
					targetProject.addDirectory(dirCopy.getLocation());
					NdPromReleaseTrackingUtil.markDirectoryReleased(sourceDirectory, dirCopy);
				}
			}
			catch (NdRomException rex)
			{
				// Just log this as an error
				String dirName = dirCopy != null ? dirCopy.getDisplayName() : ""; 
				// Errors are sent as events instead of thrown, so one bad directory does not stop
				// the project copy. The listener from createProjectCopy records them. dirName is
				// empty if the copy was never created.
				targetProject.sendProjectErrorEvent(new NdPromProjectErrorEvent(targetProject, 0,
					new NdRomException(NdStrings.formatString("ErrorCopyingDirectory",dirName),rex)));
			}
		}
	}
	
	/**
	 * 
	 * Copies one sub project to the new parent project
	 * 
	 * @param rootDirectoryCopy Root directory for sub-project
	 * @param destinationProject the source project
	 * @param sourceSubProject child or dependent project in source
	 * @param targetSubProject the new parent project in the target
	 * @throws NdRomException 
	 */
	private void copySubProjectEntry(NdRomMutableDirectory rootDirectoryCopy, NdPromProject destinationProject, NdPromProject sourceSubProject, NdPromProject targetSubProject) throws NdRomException
	{
		// System templates are linked by location and not copied.
		if (isSystemTemplate(sourceSubProject))
		{
			targetSubProject.addSubProject(sourceSubProject.getLocation());
		}
		else
		{
			try
			{
				// When flattened, released sub projects are linked and unreleased ones are merged
				// into the target. Otherwise every sub project is linked.
				if (isFlattened())
				{
					if (isReleased(sourceSubProject))
					{
						linkSubProject(sourceSubProject, targetSubProject);
					}
					else
					{
						copyChildren(rootDirectoryCopy, destinationProject, sourceSubProject, targetSubProject);
					}
				}
				else
				{
					linkSubProject(sourceSubProject, targetSubProject);
				}
			}
			catch (NdRomException rex)
			{
				// Just log this as an error
				targetSubProject.sendProjectErrorEvent(new NdPromProjectErrorEvent(targetSubProject, 0,
					new NdRomException(NdStrings.formatString("ErrorCopyingSubProject",sourceSubProject.getDisplayName()),rex)));
			}
		}
	}
	
	/**
	 * Sets the filter location property on the copied project
	 * 
	 * @param srcProj the source project with which to copy the filter property
	 * @param destProj the destination project
	 * 
	 * @throws NdRomException in case of error
	 */
	private void copyFilterLocation(NdPromProject srcProj, NdPromProject destProj) throws NdRomException
	{
		NdLocation srcLoc = srcProj.getFilterLocation();
		// Maps the filter to the location of the copied item. This works only for items that
		// copyItem has already recorded.
		destProj.setFilterLocation(srcLoc != null ? (NdLocation) copiedLocations.get(srcLoc) : null);
	}
	
	/**
	 * Creates a logical project copy by making shallow copies of all the directories and
	 * subprojects in a project and creating a new project 
	 * 
	 * @param sourceProject A reference to the source project to copy.
	 * @param connectionContext The current connection context
	 * @param baseLocation the directory to copy the project into
	 * @param projectName the name of the project
	 * 
	 * @return A new project 
	 * @throws NdRomException In case of error
	 */
	private NdPromProject createProjectCopy(NdPromProject sourceProject, NdRomConnectionContext connectionContext, NdLocation baseLocation, String projectName) throws NdRomException 
	{
		// Record the source project as visited
		getInternalSessionData().setAttribute(sourceProject.getLocation().toString(), sourceProject);

		NdPromProject targetProject = connectionContext.getProjectFactory().createProject(baseLocation);
		// The listener must be registered before any copy step, so that error events from
		// directory and sub project copies reach the session.
		targetProject.addProjectErrorListener(new NdPromProjectErrorListener() {
			public void projectErrorOcurred(NdPromProjectErrorEvent event)
			{
				// Record the error in the session
				getInternalSessionData().addException(event.getError());
			}
		});
		// The target uses the same class loading context as the source.
		targetProject.getTemplateManager().getProviderContext().setClassLoadingContext(sourceProject.getTemplateManager().getProviderContext().getClassLoadingContext());

		
		// The base location must resolve to a mutable directory, or the cast fails.
		NdRomMutableDirectory rootDirectoryCopy = (NdRomMutableDirectory) connectionContext.getRoot().lookupEntry(baseLocation);
		copyDisplayName(sourceProject,  targetProject);
		// A null or empty name falls back to the source display name and overrides whatever
		// copyDisplayName set.
		if (projectName != null && projectName.length() > 0)
			targetProject.setDisplayName(projectName);
		else
			targetProject.setDisplayName(sourceProject.getDisplayName());

		if (sourceProject instanceof NdPromRulesProject)
			// copy the project attributes from the source project
			((NdPromProjectImpl) targetProject).updateProjectAttributes((StructuredProjectAttributes) ((NdPromRulesProject) sourceProject).getProjectAttributes());
		
		// BOM merging stays disabled until all changes to the target have been made
		if (sourceProject instanceof NdPromRulesProject)
			((NdPromRulesProject) targetProject).disableBomMerging();
		
		NdPromDirectory[] copyDirectories = sourceProject.getDirectories();
		if (copyDirectories != null && copyDirectories.length > 0)
		{
			NdRomDirectory copyDirectory;
			for (int i = 0; i < copyDirectories.length; i++)
			{
				copyDirectory = copyDirectories[i];
				String location = copyDirectory.getLocation().toString();
				
				// A directory already copied in this session, identified by its location, is
				// copied only once.
				if (getInternalSessionData().getAttribute(location) == null)
				{
					copyDirectory(rootDirectoryCopy , sourceProject, copyDirectory, targetProject);
					getInternalSessionData().setAttribute(location, copyDirectory);
				}
			}
		}

		NdPromProject[] copyProjects = sourceProject.getSubProjects();
		if (copyProjects != null && copyProjects.length > 0)
		{
			for (int ix = 0; ix < copyProjects.length; ix++)
			{
				// When not flattened, every sub project is processed even if already seen. When
				// flattened, duplicates are skipped.
				if (!isFlattened() || getInternalSessionData().getAttribute(copyProjects[ix].toString()) == null)
				{
					copySubProjectEntry(rootDirectoryCopy, sourceProject, copyProjects[ix], targetProject);
					getInternalSessionData().setAttribute(copyProjects[ix].toString(), copyProjects[ix]);
				}
			}
		}

		
		// Copy the value of the special filter property from the source to the target
		copyFilterLocation(sourceProject, targetProject);
		
		copyManagementProperties(sourceProject, targetProject);
		
		targetProject.save();

		String[] propertyNames = sourceProject.getManagementPropertyNames();
		for (int i = 0; i < propertyNames.length; ++i)
		{
			String propertyName = propertyNames[i];			
			targetProject.setManagementPropertyValue(propertyName, sourceProject.getManagementPropertyValue(propertyName));
		}

		// If there were errors then prune all the instances that are not
		// valid.
		if (getInternalSessionData().getErrorCount() > 0)
		{
			// Pruning runs if any error has been recorded in the session so far, including errors
			// from earlier nested copies.
			pruneInvalidInstances(targetProject);
		}
		
		// Update the sub project references of the new project
		updateSubProjectReferences(sourceProject, targetProject);
		
		// Re-enable BOM merging
		if (sourceProject instanceof NdPromRulesProject)
			((NdPromRulesProject) targetProject).enableBomMerging();
			
		
		return targetProject;
	}
	
	/**
	 * Hook for subclasses to set the display name of the target project;
	 * does nothing here.
	 * 
	 * @param destProject the source project
	 * @param targetProject the new project
	 * 
	 * @throws NdRomException In case of error
	 */
	protected void copyDisplayName(NdPromProject destProject, NdPromProject targetProject) throws NdRomException
	{
	}	

	/**
	 * Copies the directories and sub projects of a source sub project that have not
	 * been copied yet directly into the target project.
	 * 
	 * @param rootDirectoryCopy the directory in which copies are created
	 * @param destinationProject the source project
	 * @param sourceSubProject the sub project whose children are copied
	 * @param targetSubProject the target project receiving the children
	 * @throws NdRomException In case of error
	 */
	protected void copyChildren(NdRomMutableDirectory rootDirectoryCopy, NdPromProject destinationProject, NdPromProject sourceSubProject, NdPromProject targetSubProject) throws NdRomException
	{
		// Directories and sub projects are keyed in the session the same way as in
		// createProjectCopy, so entries are not copied twice.
		NdPromDirectory[] srcSubProjDirs = sourceSubProject.getDirectories();
				
		// Copy directories if any exist		
		if (srcSubProjDirs != null && srcSubProjDirs.length > 0) 
		{
			String location;
		    NdPromDirectory copyDirectory;
		    for (int ix = 0; ix < srcSubProjDirs.length; ix++) 
		    {
		    	copyDirectory = srcSubProjDirs[ix];
		    	// Check and add directory
		    	location = copyDirectory.getLocation().toString();
		    	
				if (getInternalSessionData().getAttribute(location) == null)
		    	{
					copyDirectory(rootDirectoryCopy, destinationProject, srcSubProjDirs[ix], targetSubProject);
					
					// Add the directory to the map
					getInternalSessionData().setAttribute(location, srcSubProjDirs[ix]);
		    	}
		    }
		}
		
        // Copy all of the subprojects
        NdPromProject[] sourceSubProjects = sourceSubProject.getSubProjects();
		if (sourceSubProjects != null && sourceSubProjects.length > 0) 
        {
            String location;
			for (int ix = 0; ix < sourceSubProjects.length; ix++) 
			{
				// Sub projects are keyed by toString, not by location.
				location = sourceSubProjects[ix].toString();

				// If the subproject has not already been copied
				if (getInternalSessionData().getAttribute(location) == null)
				{
					copySubProjectEntry(rootDirectoryCopy, destinationProject, sourceSubProjects[ix], targetSubProject);
					getInternalSessionData().setAttribute(location, sourceSubProjects[ix]);
				}
            }
		}
	}

	protected NdNewTargetContext getTargetContext()
	{
		// The published target context must be an NdNewTargetContext, or the cast fails.
		return (NdNewTargetContext) getPublishedTargetContext();
	}	
	
	protected NdRomExtractorConfig createDefaultExtractorConfig()
	{
		NdRomExtractorConfig rc = null;
		NdRomServiceConfig serviceConfig = getServiceConfig();
		// Reads the extractor config from a release manager config. Any other service config, or
		// none, yields null.
		if (serviceConfig != null && serviceConfig instanceof NdPromProjectReleaseManagerConfig)
			rc = ((NdPromProjectReleaseManagerConfig) serviceConfig).getRomExtractorConfig();
		
		
		return rc;
	}
	
	/**
	 * Will link the subproject to the new parent project in the same location. This is a protected method so it can be overriden.
	 * @param sourceSubProject project in source.
	 * @param targetSubProject new parent project
	 * @throws NdRomException in case of error
	 */
	protected void linkSubProject(NdPromProject sourceSubProject, NdPromProject targetSubProject) throws NdRomException
	{
		// Within one repository, linking only references the existing location.
		targetSubProject.addSubProject(sourceSubProject.getLocation());
	}
	
	NdRomConnectionContext getTargetConnectionContext()
	{
		return getTargetContext().getConnectionContext();
	}
	
	NdLocation getBaseLocation()
	{
		return getTargetContext().getDirLocation();
	} 
	
	String getTargetProjectName()
	{
		return getTargetContext().getProjName();
	}

	protected NdRomMutableItem copyItem(NdRomMutableDirectory destRootDir, NdRomItem source) throws NdRomException
	{
		NdRomMutableItem targetItem = super.createItemWithProperties(destRootDir, null, source);
		// Records the source-to-copy location mapping that copyFilterLocation reads.
		copiedLocations.put(source.getLocation(), targetItem.getLocation());
		return targetItem;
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
		NdPromReleaseTrackingUtil.markReleasedWithName(proj, release, dest);	
	}


	/**
	 * Creates a copy of the project of the release manager context.
	 * 
	 * @return Project that is copied
	 * @throws NdRomException if errors occurred while copying the root project
	 */
	public NdPromProject copyProject() throws NdRomException
	{
		NdPromProject newProj = null;
		
		try 
		{
			ensureSessionData();

			NdPromProject srcProject = getReleaseManagerContext().getProject();

			// With no extractor, the project is copied unfiltered.
			NdFilteredPromProjectExtractor extractor = createExtractor(getReleaseManagerContext());
			if (extractor == null)
			{
				newProj = createProjectCopy(srcProject, getTargetConnectionContext(), getBaseLocation(), getTargetProjectName());
			}
			else
			{
				NdPromProject filteredProject = extractor.extractFilteredProject(srcProject);
				newProj = createProjectCopy(filteredProject, getTargetConnectionContext(), getBaseLocation(), getTargetProjectName());
			}

			// Attributes come from the unfiltered source project.
			copyEntryAttributes(srcProject, newProj);
			
			applyReleaseComment(newProj);
			newProj.save();

			saveAllReleaseTrackingItems(newProj);
		}
		catch (NdRomException e) 
		{ 
			// Store the exception; the collected exceptions are thrown
			// together as a compound exception below.
			((NdPromProjectCopierInternalSessionData) getSessionData()).addException(e);
		}
		
		// If there were any errors and this is the top level project, throw a copy exception
		if (getSessionData().getExceptions().size() > 0 && isRootProject(getReleaseManagerContext().getProject()))
		{
			throw new NdPromProjectCopyException(getSessionData(), newProj);
		}
		
		// Return the new project 
		return newProj;
	}
}
