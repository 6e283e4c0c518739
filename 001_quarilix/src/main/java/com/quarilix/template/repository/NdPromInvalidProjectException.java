/*
 * Wraps a cause together with the project it concerns, and getProject returns that project
 * unchanged.
 */
package com.quarilix.template.repository;

public class NdPromInvalidProjectException extends NdRomException {

	private NdPromProject project;
	
	public NdPromInvalidProjectException(NdPromProject project, Throwable cause) {
		super(cause);
		this.project = project;
	}
	
	public NdPromProject getProject() {
		return project;	
	}	
}
