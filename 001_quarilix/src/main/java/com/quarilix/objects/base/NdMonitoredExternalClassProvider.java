/*
 * Listeners register and unregister through the paired methods, which receive change notifications
 * from the provider.
 */
package com.quarilix.objects.base;

/**
 * A class provider whose classes change while it is in use, and that tells its listeners of each
 * change.
 */
public interface NdMonitoredExternalClassProvider extends NdExternalClassProvider
{
    void addNdExternalClassProviderChangedListener(ExternalClassProviderChangeListener listener);

    void removeNdExternalClassProviderChangedListener(ExternalClassProviderChangeListener listener);
}
