/*
 * Event that carries the provider as its source, plus the changed class. The class field is
 * transient, and EventObject's source is transient as well, so a serialized event keeps neither.
 */
package com.quarilix.objects.base;

import java.util.EventObject;

/**
 * A class added to or removed from a monitored class provider, the event's source. The class is
 * null when all classes were cleared.
 */
public class ExternalClassProviderChangeEvent extends EventObject
{
    private final transient NdExternalClass externalClass;

    public ExternalClassProviderChangeEvent(NdMonitoredExternalClassProvider provider, NdExternalClass externalClass)
    {
        super(provider);
        this.externalClass = externalClass;
    }

    public NdExternalClass getExternalClass()
    {
        return externalClass;
    }
}
