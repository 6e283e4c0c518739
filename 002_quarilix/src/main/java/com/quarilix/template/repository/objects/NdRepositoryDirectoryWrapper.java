package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepositoryDirectory;

/**
 * Interface that all elements wrapping the repository directory need to
 * implement.
 */

public interface NdRepositoryDirectoryWrapper {

	/**
	 * Gives access to the repository directory this element wraps.
	 */
	NdRepositoryDirectory getRepositoryDirectory();
}
