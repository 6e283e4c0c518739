/*
 * Holds the vector of events the waiting block chooses among, kept as given without copying.
 */
package com.quarilix.objects.flow;

import java.util.Vector;

/**
 * A block that waits for one of its events.
 */
public class NdEventBlock extends NdBlock
{
    private final Vector events;

    public NdEventBlock(String name, String comment, Vector events)
    {
        super(name, comment);
        this.events = events;
    }

    /**
     * The {@link NdFlowEvent}s in order.
     */
    public Vector getEvents()
    {
        return events;
    }
}
