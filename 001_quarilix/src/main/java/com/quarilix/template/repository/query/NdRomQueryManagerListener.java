/*
 * Callback through which a query manager delivers its events.
 */
package com.quarilix.template.repository.query;

public interface NdRomQueryManagerListener {
   void onQueryManagerEvent(NdRomQueryManagerEvent event);
}
