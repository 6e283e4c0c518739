/*
 * Builds an NdRomOperationFactory from the class name given to the base factory. Unlike the other
 * ROM factories, it passes the configured method arguments unchanged, with nothing prepended.
 */
package com.quarilix.template.repository.config;

import com.quarilix.template.repository.NdRomOperationFactory;

public class NdRomOperationFactoryFactory extends NdRomServiceFactory {

	public NdRomOperationFactoryFactory() {

	}

	public NdRomOperationFactoryFactory(String romOperationFactoryClassName) {
		super(romOperationFactoryClassName);
	}

	public synchronized NdRomOperationFactory newRomOperationFactory() {
		return (NdRomOperationFactory) this.newInstance();
	}

}
