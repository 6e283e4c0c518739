package com.quarilix.template.repository.query;

import java.util.EventObject;

/**
 * An event that is fired by a query session when events occur while executing
 * the query.
 */

public class NdRomQuerySessionEvent extends EventObject {
	/**
	 * the event fired when the session as been started
	 */

	public static final int EVENT_QUERY_SESSION_STARTED = 0;

	/**
	 * the event fired when results have been updated in the result set
	 */

	public static final int EVENT_QUERY_SESSION_RESULTS_UPDATED = 1;

	/**
	 * the event fired when the session has completed normally
	 */

	public static final int EVENT_QUERY_SESSION_COMPLETE = 2;

    /**
     * the event fired by the aborted session
     */

    public static final int EVENT_QUERY_SESSION_ABORTED = 3;

	/**
	 * the event fired by the cancelled session
	 */

	public static final int EVENT_QUERY_SESSION_CANCELLED = 4;

	public static final int EVENT_QUERY_SESSION_ERROR = 5;

    private NdRomQueryException exception;
    private int eventType;
    private EventObject trigger;

    /**
     * Trigger and exception may be null; the shorter constructors pass null for whichever they
     * omit.
     */
    public NdRomQuerySessionEvent(NdRomQuerySession pSession, EventObject pTrigger,
        int pType, NdRomQueryException pException) {
        super(pSession);
        this.trigger = pTrigger;
        this.eventType = pType;
        this.exception = pException;
    }

    public NdRomQuerySessionEvent(NdRomQuerySession pSession, EventObject pTrigger,
        int pType) {
        this(pSession, pTrigger, pType, null);
    }

    public NdRomQuerySessionEvent(NdRomQuerySession pSession, int pType, 
        NdRomQueryException pException) {
        this(pSession, null, pType, pException);
    }

    public NdRomQuerySessionEvent(NdRomQuerySession pSession, int pType) {
        this(pSession, null, pType, null);
    }

    public int getEventType() {
        return eventType;
    }

    public NdRomQueryException getException() {
        return exception;
    }

    /**
     * Only RESULTS_UPDATED events read the trigger, which must then be a
     * NdRomQueryResultSetUpdateEvent; otherwise the cast fails. A null trigger fails too. Every
     * other type returns an empty array.
     */
    public NdRomQueryResultItem[] getAddedResults() throws CloneNotSupportedException {
        NdRomQueryResultItem[] vResult = new NdRomQueryResultItem[0];
        if (getEventType()
            == NdRomQuerySessionEvent.EVENT_QUERY_SESSION_RESULTS_UPDATED) {
            vResult =
                ((NdRomQueryResultSetUpdateEvent)getTrigger()).getAddedResults();
        }
        return vResult;
    }

    public EventObject getTrigger() {
        return trigger;
    }

    public NdRomQuerySession getSession() {
        // The source is always the session passed to the constructor, so this cast holds.
        return (NdRomQuerySession)getSource();
    }
}
