/*
 * Holds one query run: the query, its execution context, a result set and a generated ID, and
 * passes events on to session listeners. The constructor registers the session with its context as
 * the current session, adds the query manager as a listener, and subscribes to its initial result
 * set, so result updates turn into session events with id 1. Listeners are called on whatever
 * thread raises the event.
 */
package com.quarilix.template.repository.query;

import com.quarilix.util.DeterminatorKey;

import java.util.Vector;

/**
 * Implements NdRomQuerySession and provides hooks for subclasses to implement
 * the necessary specialized logic.
 */
public abstract class NdRomAbstractQuerySession implements NdRomQuerySession,
		NdRomQueryResultSetUpdateListener {
	private NdRomQuery query;
	private NdRomQueryExecContext execContext;
	private NdRomQueryResultSet resultSet;
	private String id;
	private Vector /* <NdRomQuerySessionListener> */listeners;

	public NdRomAbstractQuerySession(NdRomQuery query,
			NdRomQueryExecContext execContext) {
		this.query = query;
		this.execContext = execContext;
		this.resultSet = new NdRomQueryResultSetImpl();
		this.resultSet.addResultSetUpdateListener(this);
		this.id = new DeterminatorKey(this).generate(36);

		// The context must be able to hold a current session; any other context type makes
		// construction fail with NdRomQueryRuntimeException before any listener is added.
		if (execContext.getQueryContext() instanceof NdRomQuerySessionManagingContext) {
			((NdRomQuerySessionManagingContext) execContext
					.getQueryContext()).setCurrentQuerySession(this);
			if (this.query != null)
				addSessionListener(this.query.getQueryManager());
		} else {
			throw new NdRomQueryRuntimeException(NdStrings.get("UnableToStoreSessionInContextInvalidType"));
		}
	}

	public NdRomQueryResultSet newResultSet() {
		return new NdRomQueryResultSetImpl();
	}

	/**
	 * Calls onQuerySessionEvent() with the supplied event on a snapshot of the
	 * registered listeners, on the calling thread.
	 */
	public void notifySessionEvent(NdRomQuerySessionEvent e) {
		NdRomQuerySessionListener[] listenersToNotify = null;

		// The listener list is copied under the lock and notified outside it, so a listener may
		// add or remove listeners during its callback without changing the current round, and no
		// listener runs while holding the session monitor.
		synchronized (this) {
			if (listeners == null)
				return;

			listenersToNotify = new NdRomQuerySessionListener[listeners.size()];
			listeners.copyInto(listenersToNotify);
		}

		for (int i = 0; i < listenersToNotify.length; i++) {
			listenersToNotify[i].onQuerySessionEvent(e);
		}
	}

	/** Returns true if this session has been cancelled. */
	public abstract boolean isCancelled();

	/**
	 * The replacement is not subscribed to here, so update events of a result set passed in reach
	 * this session only if it is registered elsewhere.
	 */
	public synchronized void setResultSet(NdRomQueryResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public String getID() {
		return id;
	}

	public NdRomQuery getQuery() {
		return query;
	}

	public NdRomQueryExecContext getQueryExecContext() {
		return execContext;
	}

	public synchronized NdRomQueryResultSet getResultSet() {
		return resultSet;
	}

	public void addSessionListener(NdRomQuerySessionListener listener) {
		synchronized (this) {
			if (listeners == null)
				listeners = new Vector();
			listeners.addElement(listener);
		}
	}

	public void removeSessionListener(NdRomQuerySessionListener listener) {
		synchronized (this) {
			if (listeners != null)
				listeners.removeElement(listener);
		}
	}

	public void onQueryResultSetUpdate(NdRomQueryResultSetUpdateEvent event) {
		notifySessionEvent(new NdRomQuerySessionEvent(this, event,
				1));
	}
}
