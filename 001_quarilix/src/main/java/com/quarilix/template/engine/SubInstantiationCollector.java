package com.quarilix.template.engine;

/**
 * Interface implemented by classes that can hold references to sub-instantiations.
 */
public interface SubInstantiationCollector {
	
	/**
	 * Add a sub-instantiation.
	 */
	public void addSubInstantiation (NdInstantiation dependancy);

}
