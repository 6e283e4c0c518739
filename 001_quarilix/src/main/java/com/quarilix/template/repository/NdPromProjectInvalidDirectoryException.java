/*
 * A project-loading failure for directories at invalid locations that also holds the directory
 * objects. getMessage formats the project name with the inherited invalid-locations text.
 */
package com.quarilix.template.repository;

import java.util.Vector;

public class NdPromProjectInvalidDirectoryException extends NdRomProjectLoadingException {

	private Vector directories;
	
	public NdPromProjectInvalidDirectoryException(String name, Vector invalidLocations, Vector invalidSubProjects, Vector directories) {
		super(name, invalidLocations, invalidSubProjects);
		this.directories = directories;
	}

	/**
	 * Copies the Vector into a fresh array on each call, so changes to the returned array leave
	 * the held Vector alone.
	 */
	public NdPromDirectory [] getDirectories() {
		NdPromDirectory [] array = new NdPromDirectory[directories.size()];
		directories.copyInto(array);
		return array; 
	}
	
	public String getMessage() {
		return NdStrings.formatTwo(
			"InvalidDirectoryLocations", getProjectName(), getInvalidLocationsMessage()); //$NON-NLS-1$
	}
	
}
