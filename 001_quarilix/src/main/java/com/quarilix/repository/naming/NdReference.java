package com.quarilix.repository.naming;

import java.io.Serializable;

/**
 *  NdReference is the base interface for the various reference types returned by
 *  calls to factory methods on {@link NdReferenceFactory}.
 *  A reference can be internal, and can be a parameter reference.
 *
 * @see NdReferenceFactory
 */
public interface NdReference extends Serializable
{
	String toString();

	NdLocation getInternalLocation();

	/**
	 * NdParameterReference extends this interface without adding any methods of its own.
	 */
	boolean isParameterReference();

	boolean isInternal();
}
