package com.quarilix.template.repository;

/**
 * One copier covers one copy session. getSessionData returns what that session gathered.
 */
public interface NdPromProjectCopier {
	
	/*
	 * Copy the project and return the root of the project copy.
	 */
	public NdPromProject copyProject() throws NdRomException;
	
	/*
	 * Return the data collected during the copy session. This is the
	 * data accumulated while copying.
	 */
	public NdPromProjectCopierSessionData getSessionData();
	
}
