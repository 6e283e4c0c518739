package com.quarilix.rma;

/**
 * Query instance that runs synchronously or asynchronously, with table-of-contents variants of
 * each, and exposes its results and errors.
 */
public interface NdRmaQueryInstance extends NdRmaInstance
{
  /**
   * Execution status codes run from 0 to 4 and are all distinct. Code that stores or compares
   * statuses depends on these exact values.
   */
  public static final int EXEC_STATUS_NOT_STARTED = 0;

  public static final int EXEC_STATUS_COMPLETE = 1;

  public static final int EXEC_STATUS_EXECUTING = 2;

  public static final int EXEC_STATUS_CANCELLED = 3;

  public static final int EXEC_STATUS_ABORTED = 4;

  /**
   * Method isTransient.
   * 
   * @return boolean
   */
  public boolean isTransient();

  /**
   * Method isSearchQueryInstance.
   * 
   * @return boolean
   */
  public boolean isSearchQueryInstance();

  /**
   * Method isComparisonQueryInstance.
   * 
   * @return boolean
   */
  public boolean isComparisonQueryInstance();

  /**
   * Method isVerificationQueryInstance.
   * 
   * @return boolean
   */
  public boolean isVerificationQueryInstance();

  /**
   * Method executeQuery.
   */
  public void executeQuery() throws NdRMAException;
  
  /**
   * Method executeQueryForTOC. 
   */
  public void executeQueryForTOC() throws NdRMAException;

  /**
   * Method executeQueryAsynchronously.
   */
  public void executeQueryAsynchronously() throws NdRMAException; 
  
  /**
   * Method executeQueryAsynchronouslyForTOC. 
   */
  public void executeQueryAsynchronouslyForTOC() throws NdRMAException;

  /**
   * Method stopQueryExecution.
   */
  public void stopQueryExecution() throws NdRMAException;

  /**
   * Method getQueryExecutionStatus.
   * 
   * @return int
   */
  public int getQueryExecutionStatus();

  /**
   * Method hasQueryResults.
   * 
   * @return boolean
   */
  public boolean hasQueryResults(); 

  /**
   * Method getQueryResults.
   * 
   * @return NdRmaQueryResultItem[]
   */
  public NdRmaQueryResultItem[] getQueryResults();

  /**
   * Method hasQueryExecutionErrors.
   * 
   * @return boolean
   */
  public boolean hasQueryExecutionErrors();

  /**
   * Method getQueryExecutionErrors.
   * 
   * @return NdRMAException[]
   */
  public NdRMAException[] getQueryExecutionErrors();

  /**
   * Method clearQueryExecutionErrors.
   */
  public void clearQueryExecutionErrors();

}
