package com.quarilix.template.repository;

import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.events.NdPromEventManager;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.properties.NdPromProjectManagementPropertiesHolder;
import com.quarilix.template.repository.properties.NdRomManagementPropertiesManager;

/**
 * Root of a PROM tree. As a Lockable it can be locked, and as an NdPromItem it is saved,
 * synchronized and reverted like any item.
 */
public interface NdPromProject extends NdPromItem, NdPromProjectManagementPropertiesHolder, Lockable {

	/*
	 * Return an array containing the directories in this project.
	 */
	public NdPromDirectory [] getDirectories() throws NdRomException;
	
	/*
	 * Return an array containing all the directory locations in this
	 * project.
	 */
	public NdLocation [] getDirectoryLocations() throws NdRomException;

	/*
	 * Add a new directory at the given location. If a directory
	 * exist at this location, this is a no-op. The given location
	 * must not be absolute but relative to the project location.
	 */
	public NdPromDirectory addDirectory(NdLocation location) throws NdRomException;

	/*
	 * Remove a directory at the given location. If no directory
	 * exist at this location, this throws an exception.
	 */
	public void removeDirectory(NdLocation location) throws NdRomException;

	/*
	 * Return an array containing the sub projects of this project.
	 */
	public NdPromProject [] getSubProjects() throws NdRomException;
	
	/*
	 * Return an array containing all the sub project locations from
	 * this project.
	 */
	public NdLocation [] getSubProjectLocations() throws NdRomException;
	
	/*
	 * Add a new sub project at the given location. If a sub project
	 * exist at this location, this is a no-op. The given location
	 * must not be absolute but relative to the project location.
	 */
	public NdPromProject addSubProject(NdLocation location) throws NdRomException;

	/*
	 * Remove a sub project at the given location. If no sub project
	 * exists at this location, this throws an exception.
	 */
	public void removeSubProject(NdLocation location) throws NdRomException;
	
	/*
	 * Find a directory/item entry in this project. Note that project
	 * entries might be rooted relative to this project location or
	 * relative to any of its subproject locations.
	 * 
	 * THIS TRAVERSES SUBPROJECT LOCATIONS 
	 */
	public NdPromEntry lookupEntry(NdLocation promViewLocation) throws NdRomException;

	/**
	 * Same as look up.  But this one treats subproject locations
	 * as if they were directories.
	 */
	public NdPromEntry lookupEntryByAbsoluteLocation(NdLocation promViewLocation) throws NdRomException;
	
	/**
	 * Unlike getDirectories, these take no location. Both may fail with NdRomException.
	 */
	public NdPromDirectory [] getAllDirectories() throws NdRomException;	
	
	public NdPromDirectory [] getAllNonSystemDirectories() throws NdRomException;
	
	public NdPromProject getSystemProject() throws NdRomException;
	
	/*
	 * Return the project release manager responsible for this project.
	 * Behaviour is undefined if you use the release manager over
	 * multiple sibling projects. Behaviour is undefined for sub
	 * projects (hierarchical releases).
	 */
	public NdPromProjectReleaseManager getReleaseManager();
	
	/**
	 * These accessors declare no exception, unlike the directory and sub-project lookups above.
	 */
	public NdRomConnectionContext getRomConnectionContext();
	
	public NdRomProject getRomProject();
	
	public NdPromEventManager getEventManager();

	public void setDisplayName(String displayName);
	
	public NdRomManagementPropertiesManager getManagementPropertiesManager();

	/**
	 * Error listeners receive the events passed to sendProjectErrorEvent. Their type codes are
	 * defined in NdPromProjectErrorEvent.
	 */
	public void addProjectErrorListener(NdPromProjectErrorListener listener);
	
	public void removeProjectErrorListener(NdPromProjectErrorListener listener);

	public void sendProjectErrorEvent(NdPromProjectErrorEvent event);
	
	public NdTemplateManager getTemplateManager();
	
	public NdReferenceFactory getReferenceFactory();
		
	public NdPromProvider getBuiltinProvider(int kind);

	public void dispose();
	
	public boolean isDisposed();

	public void prepareToReplace();
	
	/**
	 * The filter location and item filter may fail with NdRomException, as may the check calls
	 * below.
	 */
	public NdLocation getFilterLocation() throws NdRomException;
	
	public void setFilterLocation(NdLocation filterLocation) throws NdRomException;

	public NdPromItemFilter getItemFilter() throws NdRomException;
	
	/**
	 * Each check call takes the entries for one operation and reports problems through
	 * NdRomException.
	 */
	public void checkCheckIn(NdPromEntry[] entries) throws NdRomException;

	public void checkCancelCheckOut(NdPromEntry[] entries) throws NdRomException;
	
	public void checkRestore(NdPromEntry[] entries) throws NdRomException;

}
