package com.quarilix.template.repository.query;

/**
 * A query context that specifies whether caching of query results is
 * allowed.
 *
 */
public interface NdRomCacheableQueryContext extends NdRomQueryContext {
	/**
	 * Returns true if caching is enabled for this context.
	 */
	public boolean isCaching();

	/**
	 * Sets this flag to true to enable caching if applicable.
	 */
	public void setCaching(boolean caching);	
}
