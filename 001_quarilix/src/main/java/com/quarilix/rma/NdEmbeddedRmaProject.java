package com.quarilix.rma;

import com.quarilix.template.repository.objects.NdPromInstance;

/**
 * An RMA project running in embedded mode has additional features.
 */
public interface NdEmbeddedRmaProject extends NdRmaProject
{

	/**
	*  Opens an instance.
	*
	* @param entry the instance to open
	* @return the RMA instance that was opened
	* @throws NdRMAException if an error occurs during instance opening
	*/
	public NdRmaInstance openInstance(NdPromInstance entry) throws NdRMAException;
}
