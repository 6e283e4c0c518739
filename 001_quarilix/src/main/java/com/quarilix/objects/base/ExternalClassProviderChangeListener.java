package com.quarilix.objects.base;

import java.util.EventListener;

/**
 * Told by a monitored class provider of the classes it adds and removes.
 */
public interface ExternalClassProviderChangeListener extends EventListener
{
}
