package com.quarilix.template.repository.query;

import com.quarilix.template.repository.NdPromProject;

/**
 * Runs, broadcasts and handles errors for a specific NdRomQuery for a specific NdRomAbstractQuerySession.
 * 
 */
public abstract class NdRomAbstractQueryExecutor {

	private NdRomAbstractQuery query;
	private NdRomAbstractQuerySession session;
	/**
	 * This is either the query or the context's project. A project lock serialises every query on
	 * that project through acquireLock/releaseLock. A query lock is a Java monitor and serialises
	 * only runs of that same query object.
	 */
	private final Object lock;

	public NdRomAbstractQueryExecutor(NdRomAbstractQuery query,
			NdRomAbstractQuerySession session) {
		this.query = query;
		this.session = session;
		NdRomQueryContext queryContext = this.session.getQueryExecContext()
				.getQueryContext();
		NdPromProject project = 
			NdPromQueryUtil.getProjectFromScope(queryContext.getScope());
		
		// lock on the project unless the context asks for query-level synchronization
		if (project != null) {
			// Synchronization level 1 opts out of project-wide locking, even when a project
			// exists.
			if (queryContext instanceof NdPromDefaultQueryContext
					&& ((NdPromDefaultQueryContext) queryContext)
							.getSynchronizationLevel() == 1) {
				lock = this.query;
			} else {
				lock = project;
			}
		} else {
			lock = this.query;
		}
	}

	protected void broadcastQueryResult(int executionStatus, int eventId) {
		broadcastQueryResult(executionStatus, eventId, null);
	}

	protected void broadcastQueryResult(int executionStatus, int eventId,
			NdRomQueryException e) {
		// store the new execution status in the result set
		session.getResultSet().setExecutionStatus(executionStatus);

		// store the exceptions in the result set
		if (e != null && e.getType() != 1)
			((NdRomQueryResultSetImpl) session.getResultSet()).addException(e);

		// notify the query lock that the query has been executed
		if (lock instanceof NdRomQuery) {
			// Wakes threads waiting on the query monitor. Nothing is notified when the lock is a
			// project.
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		// notify the session listeners last
		session.notifySessionEvent(
				new NdRomQuerySessionEvent(session, eventId, e));
	}

	protected abstract void handleQueryStart();

	protected void handleQueryCompletion() {
		broadcastQueryResult(1, 2);
	}

	public void execute() {
		// The lock is released in finally, so a query that throws does not leave the project
		// locked.
		if (lock instanceof NdPromProject) {
			((NdPromProject) lock).acquireLock();
			
				try {
					runQueryInternal();
				} finally {
					((NdPromProject) lock).releaseLock();
				}
		} else {
			synchronized (lock) {
				runQueryInternal();
			}
		}
	}

	private void runQueryInternal() {
		try {
			handleQueryStart();

			query.runQuery(session);

			// Cancellation is checked only after runQuery returns. A cancelled run reports status
			// 3 and event 4, and skips completion.
			if (session.isCancelled()) {
				broadcastQueryResult(3, 4);
				return;
			}
		} catch (NdRomQueryException e) {
			// Failures report status 4 and event 3. Other exceptions are wrapped, so listeners
			// always receive an NdRomQueryException.
			broadcastQueryResult(4, 3, e);
			return;
		} catch (Exception e) {
			broadcastQueryResult(4, 3,
					new NdRomQueryException(e));
			return;
		}
		handleQueryCompletion();
	}
}
