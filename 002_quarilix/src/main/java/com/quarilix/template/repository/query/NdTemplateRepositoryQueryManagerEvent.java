package com.quarilix.template.repository.query;

import java.util.EventObject;

/**
 * This is the event for query manager status change such as when query is added, removed.
 */
public class NdTemplateRepositoryQueryManagerEvent extends EventObject {
  
  /**
   * The event type is a plain int from 0 to 5. Neither the constructor nor getEventType checks it.
   */
  public static final int EVENT_QUERY_ADDED = 0;
  public static final int EVENT_QUERY_REMOVED = 1;
  public static final int EVENT_QUERY_UPDATED = 2;
  public static final int EVENT_QUERY_SESSION_CREATED = 3;
  public static final int EVENT_QUERY_SESSION_TERMINATED = 4;
  public static final int EVENT_QUERY_SESSION_ABORTED = 5;
 
  private NdTemplateRepositoryQuery query;
  private int type;

  /**
   * Constructs a query manager event passing query.
   *
   */
  protected NdTemplateRepositoryQueryManagerEvent(
    NdTemplateRepositoryQueryManager manager,
    NdTemplateRepositoryQuery query, int type) {
    // The manager becomes the event source, returned by getSource.
    super(manager);
    this.query = query;
    this.type = type;
  }  
  
  /**
   * Gets the query info.
   *
   */
  public NdTemplateRepositoryQuery getQuery() {
    return query;
  }

  public int getEventType() {
    return type;
  }
}
