package com.quarilix.template.repository.query;

/**
 * This is an interface defining context info for query execution.
 *
 * Context info is passed to:
 *  - NdTemplateRepositoryQuery.isApplicable:
 *      this is to determine if a query is applicable to the given context
 *  - NdTemplateRepositoryQuery.createSession:
 *      this is to execute the query on the objects of the context
 *      returning a set of results
 */

public interface NdTemplateRepositoryQueryExecutionContext {

  /**
   * Get the array of context elements.
   * In Template Repository, contextual elements are repository objects.
   */
  public Object[] getContextElements();
}
