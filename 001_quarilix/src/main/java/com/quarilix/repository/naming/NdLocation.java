/*
 * Describes a repository path made of external components, with optional internal components after
 * them. NdLocationFactory builds these from strings, splitting external parts on '/' and internal
 * parts on '.'. Append and remove operations return an NdLocation rather than changing the caller.
 */
package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepositoryException;

import java.io.Serializable;

/**
 *  The NdLocation interface is the runtime representation of location for
 *  repository items and folders. 
 */
public interface NdLocation extends Serializable
{
	String[] getComponents();

	int getComponentLength();

	String getComponent(int index);

	boolean isAbsolute();

	boolean isInternal();

	NdLocation getInternalLocation();

	String toString();

	String getSerializedLocation();

	NdLocation appendExternalComponent(String component)
		throws NdRepositoryException;

	NdLocation appendExternalComponents(String[] components)
		throws NdRepositoryException;

	NdLocation removeLastExternalComponent()
		throws NdRepositoryException;

	String lastExternalComponent()
		throws NdRepositoryException;

	NdLocation appendInternalComponent(String component);

	NdLocation appendInternalComponents(String[] components);

	NdLocation removeLastInternalComponent()
		throws NdRepositoryException;

	/**
	 * Tests whether the given location falls under this one.
	 */
	boolean contains(NdLocation location);;
}
