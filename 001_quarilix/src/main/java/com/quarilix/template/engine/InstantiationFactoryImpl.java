/*
 * Creates a new NdInstantiation from a name and a repository item reference on every call. It
 * keeps no state, so calls are independent of each other.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * Factory for instantiations
 */
class InstantiationFactoryImpl implements InstantiationFactory {
	/*
	 * @see com.quarilix.template.engine.InstantiationFactory#createInstantiation(java.lang.String, com.quarilix.repository.naming.NdRepositoryItemReference)
	 */
	public NdInstantiation createInstantiation(String name, NdRepositoryItemReference itemReference) {
		return new NdInstantiation(name, itemReference);
	}
}
