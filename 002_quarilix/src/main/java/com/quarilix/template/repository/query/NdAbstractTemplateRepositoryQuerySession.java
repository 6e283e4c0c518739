package com.quarilix.template.repository.query;

import java.util.Vector;

/**
 * This is the Abstract implementation for the Template Repository Query 
 * Session module.  The class implements 
 * NdTemplateRepositoryQuerySession and defines the basic 
 * constructor to create instance of session module, implements the methods
 * for add/remove the session listeners, set/get of session attributes.
 * Also defines the invoke and cancel abstract methods implemented by 
 * sub classes to invoke and cancel the query respectively.
 */
public abstract class NdAbstractTemplateRepositoryQuerySession
            implements NdTemplateRepositoryQuerySession {

  private Vector listeners; 
  private NdTemplateRepositoryQuery query;
  private NdTemplateRepositoryQueryResultSet resultSet;
  private NdTemplateRepositoryQueryExecutionContext queryExecutionContext;

  /**
   * Creates a new session for the given query.
   */
  public NdAbstractTemplateRepositoryQuerySession(
            NdTemplateRepositoryQuery query,
            NdTemplateRepositoryQueryExecutionContext context) {
    this.query = query;
    this.queryExecutionContext = context;
    // Each session gets its own result set instance, so getResultSet is non-null until
    // setResultSet replaces it.
    this.resultSet = new NdTemplateRepositoryQueryResultSetImpl();
    this.listeners = new Vector(); 
  }
  
  /**
   * Posts a query session event.
   *
   */
  protected void postQuerySessionEvent(NdTemplateRepositoryQuerySessionEvent event) {
    NdTemplateRepositoryQuerySessionListener[] list = null;
    // The listeners are copied under the lock and notified outside it. A listener can then add or
    // remove listeners without disturbing this loop, and such changes apply from the next event
    // on.
    synchronized (this) { 
      if (listeners != null) { 
        list = new NdTemplateRepositoryQuerySessionListener[listeners.size()];
        listeners.copyInto(list);
      }
    }
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        // An exception thrown by a listener stops delivery to the listeners after it in the array.
        list[i].onQuerySessionEvent(event);
      }
    }
  }
 
  /**
   * Returns the query associated with this session.
   */
  public NdTemplateRepositoryQuery getQuery() {
    return query;
  }

  /**
   * Set the query associated with this session.
   */
  public void setQuery(NdTemplateRepositoryQuery query) {
    this.query = query; 
  }
  
  
  /**
   * Returns query execution context info for this session.
   */
  public NdTemplateRepositoryQueryExecutionContext getQueryExecutionContext() {
    return queryExecutionContext;
  }

  /**
   * Sets query execution context info for this session.
   */
  public void setQueryExecutionContext(NdTemplateRepositoryQueryExecutionContext context) {
    this.queryExecutionContext = context;
  }
    
  
  /**
   * Returns result set from execution of query.
   */
  public NdTemplateRepositoryQueryResultSet getResultSet() {
    return resultSet;
  }

  /**
   * Sets result set from execution of query.
   */
  public void setResultSet(NdTemplateRepositoryQueryResultSet resultSet) {
    this.resultSet = resultSet; 
  }
  
  /**
   * Adds a query session listener.
   *
   */
  public void addSessionListener(NdTemplateRepositoryQuerySessionListener l) {
    synchronized (this) {
      if (listeners == null) {
        listeners = new Vector();
      }
      // Duplicates are kept. A listener added twice is notified twice per event.
      listeners.addElement(l);
    }
  }

  /**
   * Removes a query session listener.
   *
   */
  public void removeSessionListener(NdTemplateRepositoryQuerySessionListener l) {
    synchronized (this) {
      if (listeners != null) {
        // Only the first occurrence is removed. A listener that was never added is ignored.
        listeners.removeElement(l);
      }
    }
  }

  /**
   * Invoke the query.
   * Sub classes override this method
   * to perform execution for specific query types.
   */
  public abstract void invoke() throws NdTemplateRepositoryQueryException;
  
  
  /**
   * Subclasses implement cancellation for their specific query types.
   */
  public abstract void cancel() throws NdTemplateRepositoryQueryException;
}
