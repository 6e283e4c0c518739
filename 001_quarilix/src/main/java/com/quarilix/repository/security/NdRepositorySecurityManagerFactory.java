/*
 * Gives repository code one static entry point for creating security managers. It only delegates
 * to NdSecurityManagerFactory, and its private constructor prevents instances.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.security.NdSecurityManager;
import com.quarilix.repository.security.NdSecurityManagerFactory;

public class NdRepositorySecurityManagerFactory {

	//
	// ----------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------
	//
	
	private NdRepositorySecurityManagerFactory() {
		super();
	}
	
	//
	// ----------------------------------------------------------------------
	// Public Static Methods
	// ----------------------------------------------------------------------
	//
	
	/**
	 * Creates a new security manager.
	**/
	public static NdSecurityManager createSecurityManager() {
		// Each call returns whatever NdSecurityManagerFactory.createSecurityManager returns, and
		// nothing is cached here.
		return NdSecurityManagerFactory.createSecurityManager();
	}

}
