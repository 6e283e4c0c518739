package com.quarilix.template.repository.query;

/**
 * A process wrapper for an execution of a query.
 *
 */

public interface NdRomQuerySession {

	/**
	 * Return the encapsulated query.
	 *
	 * @return the encapsulated query [NdRomQuery]
	 */

	public NdRomQuery getQuery();

	/**
	 * Retrieve the execution context of the query, which holds information
	 * passed in by the application for the duration of the session.
	 *
	 * @return the context
	 */

	public NdRomQueryExecContext getQueryExecContext();

	/**
	 * Retrieve the result set.
	 *
	 * @return the result set [NdRomQueryResultSet]
	 */

	public NdRomQueryResultSet getResultSet();

	/**
	 * Generate a new blank result set.
	 *
	 * @return a new blank result set
	 */

	public NdRomQueryResultSet newResultSet();

    /**
     * Retrieve the unique ID for this Query Session
     * 
     * @return the unique ID for this Query Session [String]
     */
    public String getID();
    
	/**
	 * Cancel execution of the query.
	 * 
	 * @throws NdRomQueryException
	 */
	public void cancel() throws NdRomQueryException;

	/**
	 * Add an event listener to this query session.
	 *
	 * @param listener
	 *            the listener [NdRomQuerySessionListener]
	 */

	public void addSessionListener(NdRomQuerySessionListener listener);

	/**
	 * Remove an event listener from this query session.
	 *
	 * @param listener
	 *            the listener to remove [NdRomQuerySessionListener]
	 */

	public void removeSessionListener(NdRomQuerySessionListener listener);
}
