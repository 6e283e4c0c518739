/*
 * Event passed to session listeners. Its source is the session that raised it, and its type is one
 * of the four constants below, which describe start, results updated, completion and abort.
 */
package com.quarilix.template.repository.query;

import java.util.EventObject;

public class NdTemplateRepositoryQuerySessionEvent extends EventObject {

    public static final int EVENT_QUERY_SESSION_STARTED = 0;
    public static final int EVENT_QUERY_SESSION_RESULTS_UPDATED = 1;
    public static final int EVENT_QUERY_SESSION_COMPLETE = 2;
    public static final int EVENT_QUERY_SESSION_ABORTED = 3;

    private int eventType;

    /**
     * eventType is stored as given and is not checked against the constants.
     */
    public NdTemplateRepositoryQuerySessionEvent(NdTemplateRepositoryQuerySession s, int eventType) {
        super(s);
        this.eventType = eventType;
    }

    public int getEventType() {
        return this.eventType;
    }

} //NdTemplateRepositoryQuerySessionEvent
