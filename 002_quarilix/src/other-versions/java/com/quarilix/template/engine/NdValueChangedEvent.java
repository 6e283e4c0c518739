package com.quarilix.template.engine;

import java.util.EventObject;

/**
 * Instances of <code>NdValueChangedEvent</code> are sent when a valued
 * instance changes value. The event holds the old and new value; its
 * source is the valued instance.
 */
public class NdValueChangedEvent extends EventObject
{
    private String oldValue;
    private String newValue;

    /**
     * The source is the instance whose value changed; oldValue is null when no value was set
     * before.
     */
    NdValueChangedEvent( NdValuedInstance source,
                         String oldValue,
                         String newValue )
    {
        super( source );
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getOldValue()
    {
        return oldValue;
    }

    public String getNewValue()
    {
        return newValue;
    }
}
