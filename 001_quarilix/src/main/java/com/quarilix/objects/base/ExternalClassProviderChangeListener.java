package com.quarilix.objects.base;

import java.util.EventListener;

/**
 * Told of the classes a monitored class provider adds and removes.
 */
public interface ExternalClassProviderChangeListener extends EventListener
{
    void externalClassAdded(ExternalClassProviderChangeEvent event);

    void externalClassRemoved(ExternalClassProviderChangeEvent event);

    void externalClassesCleared(ExternalClassProviderChangeEvent event);
}
