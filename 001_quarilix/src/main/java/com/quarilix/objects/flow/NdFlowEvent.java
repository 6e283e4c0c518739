/*
 * An immutable record of one event: its name, an optional condition string, and a vector of
 * assignments stored as given. Event blocks and ruleflow blocks keep vectors of these.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * An event a ruleflow waits for: its name, the condition under which it is taken (null for
 * none) and the assignments made when it is.
 */
public class NdFlowEvent
{
    private final String eventName;
    private final String condition;
    private final Vector assignments;

    public NdFlowEvent(String eventName, String condition, Vector assignments)
    {
        this.eventName = eventName;
        this.condition = condition;
        this.assignments = assignments;
    }

    public String getEventName()
    {
        return eventName;
    }

    public String getCondition()
    {
        return condition;
    }

    /**
     * The {@link ValueAssignment}s in order.
     */
    public Vector getAssignments()
    {
        return assignments;
    }
}
