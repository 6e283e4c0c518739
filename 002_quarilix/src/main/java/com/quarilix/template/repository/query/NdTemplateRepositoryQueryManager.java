package com.quarilix.template.repository.query;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

/**
 * This is interface for the Template Repository Query manager.
 * The query must be attached with a query manager before it can be executed.
 * The class provides the methods for getting a Template Repository Manager, 
 * access the template repository queries and for 
 * adding/removing query manager listeners.
 */
public interface NdTemplateRepositoryQueryManager {
 
  /**
   * An interface of methods for retrieving template repository manager.
   */
  public NdTemplateRepositoryManager getManager();

  /**
   * An interface of method for returning template repository queries 
   * available in a server.
   */
  public NdTemplateRepositoryQuery[] getQueries()
    throws NdTemplateRepositoryException;

  // --- public modifier ---
  
  /**
   * An interface of method for adding a query manager listener.
   */
  public void addQueryManagerListener(NdTemplateRepositoryQueryManagerListener l);

  /**
   * An interface of method for removing a query manager listener.
   */
  public void removeQueryManagerListener(NdTemplateRepositoryQueryManagerListener l);
}
