package com.quarilix.template.repository.query;

import java.util.EventObject;

/**
 * A query whose results may be cached.
 */
public interface NdRomCacheableQuery extends NdRomQuery {

    /**
     * Returns true if the query results should be cached.
     */
	public boolean isCaching();

	/**
	 * Returns true if the cached information for the given context must be
	 * invalidated because of the given event.
	 */
	public boolean needsInvalidation(NdRomQueryContext context, EventObject lastEvent);

}
