/*
 * Factory whose constructors pass their arguments unchanged to NdRepositoryConfigFactoryBase:
 * none, a class name, a class name with constructor arguments, or another factory to copy.
 */
package com.quarilix.template.repository.config;

import com.quarilix.repository.config.NdRepositoryConfigFactoryBase;

public class NdRomServiceFactory
	extends NdRepositoryConfigFactoryBase
{
	public NdRomServiceFactory() {
		super();
	}

	public NdRomServiceFactory( String objectClass ) {
		super(objectClass);
	}

	public NdRomServiceFactory( String aClass, Object[ ] anArgs ) {
		super(aClass, anArgs);
	}
	
	public NdRomServiceFactory( NdRomServiceFactory aFactory ) {
		super(aFactory);
	}

	/**
	 * Only delegates, so which keys are used is decided by the base class.
	 */
	@Override
	public boolean useInConfig(String key) {
		return super.useInConfig(key);
	}
	
}
