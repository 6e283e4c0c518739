package com.quarilix.template.repository.query;

/**
 * This is an interface which handles query manager events such as when query
 * is added, removed, update etc.
 */
public interface NdTemplateRepositoryQueryManagerListener {
  /**
   * The kind of event is given by getEventType, one of the EVENT_ constants.
   */
  public void onQueryManagerEvent(NdTemplateRepositoryQueryManagerEvent event);
}
