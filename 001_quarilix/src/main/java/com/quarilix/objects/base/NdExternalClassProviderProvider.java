/*
 * Exposes the project's providers as a single array and declares no lookup of its own.
 */
package com.quarilix.objects.base;

/**
 * Holds the class providers of a project, one per class provider resource.
 */
public interface NdExternalClassProviderProvider
{
    NdExternalClassProvider[] getClassProviders();
}
