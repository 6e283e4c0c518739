package com.quarilix.template.repository.query;

/**
 * This  interface defines a common interface for query.
 * The query must be attached with a query manager before it can be executed.
 * The query set may be composed heterogeneously.
 * 
 * Eg: There may be queries which returns all repository objects, subset of 
 * repository object,
 * repository objects meeting some selection criteria ( such as search iob by 
 * a physical attribute), 
 * domain graph or portion of domain graph (satisfying some user-defined 
 * condition).
 */
public interface NdTemplateRepositoryQuery {
  /**
   * An interface of method for returning name of the query.
   */
  public String getName();
 
  /**
   * Methos for returning short description of the query.
   */
  public String getShortDescription();
  
  /**
   * Methos for returning description of the query.
   */
  public String getDescription();

  /**
   * Methos for returning category of the query.
   */
  public String getCategory();

  /**
   * Checks if this query is applicable to the given context.
   *
   */
  public boolean isApplicable(
    NdTemplateRepositoryQueryExecutionContext context)
    throws NdTemplateRepositoryQueryException;

  /**
   * Creates and returns session for executing the query.
   */
  public NdTemplateRepositoryQuerySession createSession(
    NdTemplateRepositoryQueryExecutionContext context)
    throws NdTemplateRepositoryQueryException;
}
