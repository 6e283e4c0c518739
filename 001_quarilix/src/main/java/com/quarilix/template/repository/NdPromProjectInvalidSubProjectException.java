/*
 * A project-loading failure for sub projects at invalid locations that also holds the sub project
 * objects. getMessage formats the project name with the inherited invalid-locations text.
 */
package com.quarilix.template.repository;

import java.util.Vector;

public class NdPromProjectInvalidSubProjectException extends NdRomProjectLoadingException {

	private Vector subProjects;
	
	public NdPromProjectInvalidSubProjectException(String name, Vector invalidLocations, Vector invalidDirectories, Vector subProjects) {
		super(name, invalidLocations, invalidDirectories);
		this.subProjects = subProjects;
	}

	/**
	 * Copies the Vector into a fresh array on each call, so changes to the returned array leave
	 * the held Vector alone.
	 */
	public NdPromProject [] getSubProjects() {
		NdPromProject [] array = new NdPromProject[subProjects.size()];
		subProjects.copyInto(array);
		return array;
	}
	
	public String getMessage() {
		return NdStrings.formatTwo(
			"InvalidSubProjectLocations", getProjectName(), getInvalidLocationsMessage()); //$NON-NLS-1$
	}
	
}
