package com.quarilix.template.repository.query;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

import java.util.Vector;

/**
 * This is the default implementation of Tempalte Repository Query manager.
 * The query must be attached with a query manager before it can be executed.
 * The class provides the methods for initializing the query manager with the
 * pre-configured queries, method for adding/removing query manager listeners, 
 * and methods to get the query manager attributes.
 */
public class NdDefaultTemplateRepositoryQueryManager
             implements NdTemplateRepositoryQueryManager {

  private NdTemplateRepositoryManager manager;
  private Vector queries;
  private Vector listeners;

  /**
   * Creates a new query manager instance.
   *
   */
  public NdDefaultTemplateRepositoryQueryManager(NdTemplateRepositoryQueryManagerConfig config,
                                          NdTemplateRepositoryManager manager)
			                              throws NdTemplateRepositoryException {
    // Both lists must exist before configure runs, because configure appends to queries.
    this.queries = new Vector();
    this.listeners = new Vector();
    this.manager = manager;

    // A null config leaves the manager with no queries. The no-argument constructor relies on
    // this.
    if (config != null) {
      configure(config);
    }
  }

  /**
   * Creates query manager instance.
   *
   */
  public NdDefaultTemplateRepositoryQueryManager()
    throws NdTemplateRepositoryException {
    this(null, null);
  }

  // --- public ---

  /**
   * Configures this query manager from the given configuration info.
   *
   */
  public void configure(NdTemplateRepositoryQueryManagerConfig config)
    throws NdTemplateRepositoryException {

    // The config must be non-null when this method is called directly.
    NdTemplateRepositoryQueryConfig[] configs = 
      config.getTemplateRepositoryQueryConfig();

    if (configs != null) { 
      // The whole load runs under the lock that getQueries also takes, so a reader sees the list
      // either before or after loading, never half-filled.
      synchronized (this) {
        for (int i = 0; i < configs.length; i++) {
          NdTemplateRepositoryQueryFactory factory =
			        configs[i].getTemplateRepositoryQueryFactory();
          // Every query config must have a factory set. The factory in this package returns
          // exactly one query per config.
          NdTemplateRepositoryQuery[] queries = factory.newQueries(configs[i]);
          for (int j = 0; j < queries.length; j++) {
            try {
              // Queries are appended, so calling configure again adds to the existing list and
              // keeps duplicates.
              this.queries.addElement((NdTemplateRepositoryQuery)queries[j]);
            }
            catch (ClassCastException e) {
              throw new NdTemplateRepositoryException(
              NdStrings.formatOne("NotAQuery", queries[j].getClass().getName()), e);
            }
          }
        }
      }
    }
    else {
      System.out.println("TEST: null queries");
    }
  }


  /**
   * Returns template repository manager associated with this query manager.
   */
  public NdTemplateRepositoryManager getManager() {
    return manager;
  }

  /**
   * Returns queries available in server.
   */
  public NdTemplateRepositoryQuery[] getQueries()
    throws NdTemplateRepositoryException {
    synchronized (this) {
      // The copy is made under the lock. The caller gets a snapshot it can modify without
      // affecting the manager.
      NdTemplateRepositoryQuery[] queries = 
        new NdTemplateRepositoryQuery[this.queries.size()];
      this.queries.copyInto(queries);
      return queries;
    }
  }
 
  /**
   * Adds a query manager listener.
   *
   */
  public void addQueryManagerListener(
    NdTemplateRepositoryQueryManagerListener l) {
    synchronized (this) {
      if (listeners == null) {
        listeners = new Vector();
     } 
     // Duplicates are kept, as in the session listener list.
     listeners.addElement(l);
    }
  }

  /**
   * Removes a query manager listener.
   *
   */
  public void removeQueryManagerListener(
    NdTemplateRepositoryQueryManagerListener l) {
    synchronized (this) {
      if (listeners != null) {
        listeners.removeElement(l);
      }
    }
  }
}
