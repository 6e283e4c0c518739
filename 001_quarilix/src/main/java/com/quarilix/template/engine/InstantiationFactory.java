package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * Factory for creating instantiations.
 */
public interface InstantiationFactory {

 	/**
	 * Create an instantiation.
	 */
	public NdInstantiation createInstantiation(String name, NdRepositoryItemReference itemReference);
	
}
