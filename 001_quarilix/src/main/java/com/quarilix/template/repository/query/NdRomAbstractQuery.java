package com.quarilix.template.repository.query;

import com.quarilix.template.repository.query.srl.NdPromSrlQuerySession;

import java.util.EventObject;

/**
 * A cacheable query that reuses its session for equal contexts and returns
 * results cached by the query manager when present. Otherwise the query is
 * executed synchronously or asynchronously, depending on the execution type
 * of the context.
 */
public abstract class NdRomAbstractQuery implements NdRomCacheableQuery {

	/**
	 * Runs the query for the given session.
	 */
	public abstract void runQuery(NdRomQuerySession session)
			throws NdRomQueryException;
	
	/** Creates the executor that runs this query for the given session. */
	protected abstract NdRomAbstractQueryExecutor createQueryExecutor(
			NdRomAbstractQuery caller,
			NdRomAbstractQuerySession callingSession ) ;
	
	protected abstract NdRomQuerySession createSessionForExecContext(
			NdRomQueryExecContext context) throws NdRomQueryException;

	private NdRomQuerySession currentSession;
	/**
	 * Set by every execute, so the next getQuerySession builds a fresh session even for an equal
	 * context. A session is reused only between getQuerySession and the execute that follows it.
	 */
	private boolean stale = false;

	/** Returns true; results of this query may be cached. */
	public boolean isCaching() {
		return true;
	}
	
	/** Returns true if the cache needs invalidating. */
	public boolean needsInvalidation(NdRomQueryContext context,
			EventObject event) {
		return true;
	}

	/**
	 * Executes the query on the current thread.
	 */
	protected void executeSynchronousSession(NdRomQuerySession session) {
		createQueryExecutor(this, (NdRomAbstractQuerySession) session)
				.execute();
	}

	/**
	 * Posts the execution of the query to the query handler thread of the
	 * query manager.
	 */
	protected synchronized void executeAsynchronousSession(
			NdRomQuerySession session) throws NdRomQueryException {
		// The monitor on this query is held only while posting. The run itself happens later on
		// the handler thread.
		NdRomAbstractQueryExecutor executor = createQueryExecutor(this,
				(NdRomAbstractQuerySession) session);
		try {
			getQueryManager().getQueryHandlerThread().postRequest(executor);
		} catch (InterruptedException e) {
			throw new NdRomQueryException(NdStrings.get("ErrorRunningAsynchronousQuery"), e); 
		}
	}

	/**
	 * Returns results already previously obtained under the same context or null
	 * if no past result could be found.
	 */
	protected NdRomQueryResultSet getCachedResults(NdRomQueryContext context) {
		// The query manager must be an NdRomDefaultQueryManager; any other type throws
		// ClassCastException.
		NdRomDefaultQueryManager queryManager = (NdRomDefaultQueryManager) getQueryManager();
		return queryManager.getCachedResults(this, context);
	}

	/**
	 * Returns the current session, creating a new one if there is none, if it
	 * is stale or if it belongs to a different context.
	 */
	public NdRomQuerySession getQuerySession(NdRomQueryContext context) throws NdRomQueryException {
		// Reuse needs the stored query context to equal the given one. For
		// NdRomDefaultQueryContext that means equal target and scope.
		if (currentSession == null || stale || !currentSession.getQueryExecContext().getQueryContext().equals(context)) {
			currentSession = createSessionForExecContext(new NdRomQueryExecContextImpl(context));
			stale = false;			
		}
		return currentSession;
	}


	/**
	 * Executes the query for the given context. If results have already been
	 * cached for the context, they are set on the session and the session
	 * listeners are notified instead of running the query.
	 */
	public NdRomQuerySession execute(NdRomQueryContext context) throws NdRomQueryException {
		NdRomQuerySession session = getQuerySession(context);
		
		NdRomQueryResultSet cachedResults = getCachedResults(context);
		
		if (cachedResults != null) { 
			// Cached results are applied only if the session is not an active
			// NdPromSrlQuerySession. An active one keeps its own result set and receives no
			// events. Events 0 and then 2 are sent in that order, and 2 is also the event the
			// executor sends on normal completion.
			if (!(session instanceof NdPromSrlQuerySession) || 
					(session instanceof NdPromSrlQuerySession && !((NdPromSrlQuerySession) session).isActive())) {

				((NdRomAbstractQuerySession) session).setResultSet(cachedResults);

				// notify the listeners of the cached result set
				((NdRomAbstractQuerySession) session).notifySessionEvent(
						new NdRomQuerySessionEvent(session, 0));

				// notify the listeners that the session has completed
				((NdRomAbstractQuerySession) session).notifySessionEvent(
						new NdRomQuerySessionEvent(session, 2));

			}
		}
		else if (context.getExecutionType() == 0) {
			// Execution type 0 runs on the calling thread. Any other value posts the run to the
			// manager's handler thread.
			executeSynchronousSession(session);
		}
		else {
			executeAsynchronousSession(session);
		}
		// Marked stale even when cached results were used or an asynchronous run is still pending.
		stale = true;
		return session;
	}

	/**
	 * Equality for cacheable queries is to be defined by their names.
	 */
	public boolean equals(Object obj) {
		// Any two NdRomAbstractQuery instances with the same name are equal, whatever their
		// subclass or session state.
		if (obj != null && obj instanceof NdRomAbstractQuery) {
			NdRomQuery query = (NdRomQuery )obj;
			return getName().equals(query.getName());
		}
		return false;
	}
	
	public int hashCode() {
		return (getName() != null) ? getName().hashCode() : 0;
	}

	/**
	 * Returns the name of this query.
	 */
	public String toString() {
		return getName();
	}
	
	protected NdRomQuerySession getCurrentSession() {
		return currentSession;
	}
	
	protected void setCurrentSession(NdRomQuerySession session) {
		currentSession = session;
	}

}
