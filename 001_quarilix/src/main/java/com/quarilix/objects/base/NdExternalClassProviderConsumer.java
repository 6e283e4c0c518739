/*
 * A single setter through which the holder of the project's class providers is passed in.
 */
package com.quarilix.objects.base;

/**
 * A class provider, or a resource holding one, that looks up classes in the other providers of
 * its project.
 */
public interface NdExternalClassProviderConsumer
{
    void setClassProviderProvider(NdExternalClassProviderProvider providers);
}
