package com.quarilix.template.repository.query;

/**
 * An interface which allows components to receive and hold the currently executing
 * query session.
 */

public interface NdRomQuerySessionManagingContext {

	/**
	 * @return the current query session (NdRomQuerySession)
	 */

	public NdRomQuerySession getCurrentQuerySession();

	/**
	 * If the object is capable of holding a current query session object, then
	 * it should do so, for use by objects that want to retrieve an
	 * execution context to get at the current query session.
	 * 
	 * @param pSession
	 *            the query session of the currently executing query
	 */

	public void setCurrentQuerySession(NdRomQuerySession pSession);

}
