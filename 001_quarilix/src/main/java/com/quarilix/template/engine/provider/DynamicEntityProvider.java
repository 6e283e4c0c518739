package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdPlaceholder;

/**
 * Service interface to provider for dynamic entities.
 */
public interface DynamicEntityProvider {
	/**
	 * Return <code>true</code> if the dynamic entity depends on the value
	 * of the given placeholder.
	 */
	public boolean isObjectModelDynamic(NdPlaceholder ph);
	/**
	 * Return <code>true</code> if the dynamic entity depends on the value
	 * of the given content structure.
	 */
	public boolean isObjectModelDynamic(NdContentContainer cc);
	/**
	 * Return an object to represent a variation of the dynamic entity
	 * you are dealing with.
	 */
	public Object getDeterminatorType();
	/**
	 * Returns an array of names of dynamic entities.
	 */
	public String[] getDynamicEntityNames();
}
