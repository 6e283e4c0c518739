package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;

/**
 * Creates PROM projects from a ROM project or a location. It also dispatches lifecycle events to
 * registered listeners.
 */
public interface NdPromProjectFactory {

	/*
	 * Create a new PROM project from an existing ROM project. Note
	 * that a ROM project need not have a location in storage (but
	 * usually has one).
	 */
	public NdPromProject createProject(NdRomProject romProject) throws NdRomException;
	
	/*
	 * Create a new PROM project from the given location (ex: URL).
	 */
	public NdPromProject createProject(NdLocation location) throws NdRomException;
	
	/**
	 * Declares NdRomException, matching what NdPromProjectLifecycleListener may throw.
	 */
	public void notifyProjectLifecycleEvent(NdPromProjectLifecycleEvent event) throws NdRomException;
	
	public void addProjectLifecycleListener(NdPromProjectLifecycleListener listener);
	
	public void removeProjectLifecycleListener(NdPromProjectLifecycleListener listener);
	
}
