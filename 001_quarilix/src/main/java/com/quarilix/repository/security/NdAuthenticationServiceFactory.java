/*
 * Builds authentication service instances from configuration. Each constructor passes its
 * arguments to the base factory, and createAuthenticationService casts the object that the base
 * newInstance returns.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.config.NdRepositoryConfigFactoryBase;
import com.quarilix.repository.security.NdAuthenticationService;

public class NdAuthenticationServiceFactory
extends NdRepositoryConfigFactoryBase {

	public NdAuthenticationServiceFactory() {
		super();
	}

	public NdAuthenticationServiceFactory(NdRepositoryConfigFactoryBase copy) {
		super(copy);
	}

	public NdAuthenticationServiceFactory(String className) {
		super(className);
	}

	public NdAuthenticationServiceFactory(String className, Object[] initParams) {
		super(className, initParams);
	}

	/**
	 * A ClassCastException follows if the built object is not an NdAuthenticationService.
	 */
	public NdAuthenticationService createAuthenticationService() {
		return (NdAuthenticationService) newInstance();
	}

}
