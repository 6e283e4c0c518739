// Stand-in for the rule engine's NdErrorEvent: an error while rules run.
package com.quarilix.engines.rules;

import java.util.EventObject;

public class NdErrorEvent extends EventObject
{
    public NdErrorEvent(Object source)
    {
        super(source);
    }
}
