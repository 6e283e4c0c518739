package com.quarilix.rma;

import com.quarilix.template.repository.NdPromProject;

/**
 * An RMA repository interface with embedded-mode support.
 */
public interface NdEmbeddedRmaRepository extends NdRmaRepository
{

	/**
	 * Opens an RMA project embedded in the repository.
	 * @param entry an entry denoting a project.
	 * @return an object representing the project or <code>null</code>
	 * if an RMA project object cannot be obtained.
	 */
	public NdEmbeddedRmaProject openProject(NdPromProject entry);
}
