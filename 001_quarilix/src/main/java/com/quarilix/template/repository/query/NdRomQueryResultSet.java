package com.quarilix.template.repository.query;

/**
 * A collection of results returned from query execution.
 */

public interface NdRomQueryResultSet {

    /**
     * not started
     */
    public static final int EXEC_STATUS_NOT_STARTED = 0;
    /**
     * complete
     */
    public static final int EXEC_STATUS_COMPLETE = 1;
    /**
     * executing
     */
    public static final int EXEC_STATUS_EXECUTING = 2;
    /**
     * cancelled
     */

    public static final int EXEC_STATUS_CANCELLED = 3;
    /**
     * aborted
     */
    public static final int EXEC_STATUS_ABORTED = 4;
    /**
     *
     * @return the actual contents of the result set [NdRomQueryResultItem[]]
     */

    public NdRomQueryResultItem[] getResults();

    /**
     *
     * @return the current execution state [int]
     */
    public int getExecutionStatus();

    /**
     *
     * @param pStatus - new execution state [int]
     */
    public void setExecutionStatus(int pStatus);

    /**
     * Retrieve all exceptions that were generated from failed evaluators.
     *
     * @return the exceptions generated from failed evaluators
     */
    public NdRomQueryException[] getExceptions();

    /**
     *
     * @param pResultItems the result items to set [NdRomQueryResultItem[]]
     */
    public void setResults(NdRomQueryResultItem[] pResultItems);

    /**
     * Merge a set of new result items into the current result set.
     *
     * @param pResultItems the new result items to append to existing ones
     * [NdRomQueryResultItem[]]
     */
    public void mergeResults(NdRomQueryResultItem[] pResultItems) throws NdRomQueryException;

    /**
     * Append a single result item to the current result set.
     *
     * @param pResultItem the new result item to append [NdRomQueryResultItem]
     */
    public void addResultItem(NdRomQueryResultItem pResultItem) throws NdRomQueryException;

    /**
     * Add the repository object to the result set.
     *
     * @param pResultObj the repository object to add as a result
     */
    public void addResultObj(Object pResultObj);

    /**
     * Add an event listener for Result Set update messages.
     *
     * @param pListener listener to receive update messages
     */
    public void addResultSetUpdateListener(NdRomQueryResultSetUpdateListener pListener);

    /**
     * Remove an event listener for Result Set update messages.
     *
     * @param pListener listener to remove
     */
    public void removeResultSetUpdateListener(NdRomQueryResultSetUpdateListener pListener);

    /**
     * Retain only the result items in this result set that are also contained in the 
     * result set specified. 
     *
     * @param pOtherResultSet the set off result items to retain 
     */
    public void intersect(NdRomQueryResultSet pOtherResultSet);
    
    /**
     * Set the results of this result set to be the repository objects from another set.
     * @param pOtherResultSet 
     */
    public void copyResultObjectsFrom(NdRomQueryResultSet pOtherResultSet);
}
