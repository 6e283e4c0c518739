package com.quarilix.template.repository.query;

/**
 * This is interface for Result set for Tempalte Repository Query.
 * Result set for this query contains set of result of this query.
 * 
 */
public interface NdTemplateRepositoryQueryResultSet {

  // Constants for execution status

  /**
   * Execution has not started.
   *
   */
  public static final int EXEC_STATUS_NOT_STARTED = 0;

  /**
   * Execution is complete.
   *
   */
  public static final int EXEC_STATUS_COMPLETE = 1;

  /**
   * Execution is executing.
   *
   */
  public static final int EXEC_STATUS_EXECUTING = 2;

  /**
   * Execution is cancelled.
   *
   */
  public static final int EXEC_STATUS_CANCELLED = 3;

  /**
   * Execution is aborted.
   */
  public static final int EXEC_STATUS_ABORTED = 4;

  /**
   * An interface of methods for returning result array of items in the result set.
   */
  public NdTemplateRepositoryQueryResultItem[] getResults();
  
  /**
   * An interface of methods for returning status of this query execution.
   */
  public int getExecutionStatus();

  /**
   * An interface of methods for updating status of this query execution.
   */
  public void setExecutionStatus(int status);

  /**
   * An interface of methods for replacing items in the result set.
   */
  public void setItems(NdTemplateRepositoryQueryResultItem[] items);

  /**
   * An interface of methods for adding items to the result set.
   */
  public void mergeItems(NdTemplateRepositoryQueryResultItem[] items)
    throws NdTemplateRepositoryQueryException;
}
