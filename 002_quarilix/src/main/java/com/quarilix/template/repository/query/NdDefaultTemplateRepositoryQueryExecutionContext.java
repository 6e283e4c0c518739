package com.quarilix.template.repository.query;

/**
 * This is default implementation of Tempalte Repository Query 
 * Execution Context.
 * The class defines constructor which takes one array of repository objects
 * on which the query is to be invoked.  The class also defines method to 
 * get the array of query context elements.
 */
public class NdDefaultTemplateRepositoryQueryExecutionContext
             implements NdTemplateRepositoryQueryExecutionContext {
  
  private Object[] contextElements;
  
  /**
   * Create a new context info to be used to filter and execute queries on the 
   * elements of the context.
   *
   */
  public NdDefaultTemplateRepositoryQueryExecutionContext(Object[] contextElements) {
    // The array is kept by reference, not copied, so later changes made by the caller are visible
    // to queries using this context.
    this.contextElements = contextElements;
  }

  // --- public ---
  
  /**
   * Returns the array of context elements.
   *
   */
  public Object[] getContextElements() {
    // Returns the same array, so callers can change the context's elements.
    return contextElements;
  }
}
