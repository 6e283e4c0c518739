package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * An interface that describes a strategy for choosing the version of a
 * repository item to load.
 *
 */
public interface NdRepositoryItemLoadingStrategy {
	/**
	 * Returns the version of the entry <code>name</code> to load for the
	 * given loading context.
	 */
	public String getVersionToLoad(NdRepositoryItemLoadingContext context,
		NdRepositoryEntryName name)
		throws NdRepositoryException;
}
