// Stand-in for the rule engine's NdFunctionalItemEvent: something a function of running rules did.
package com.quarilix.engines.rules;

import java.util.EventObject;

public class NdFunctionalItemEvent extends EventObject
{
    private NdFunctionalItem functionalItem;
    private int eventCode;

    public NdFunctionalItemEvent(Object source, NdFunctionalItem functionalItem, int eventCode)
    {
        super(source);
        this.functionalItem = functionalItem;
        this.eventCode = eventCode;
    }

    public NdFunctionalItem getFunctionalItem()
    {
        return functionalItem;
    }

    public int getEventCode()
    {
        return eventCode;
    }
}
