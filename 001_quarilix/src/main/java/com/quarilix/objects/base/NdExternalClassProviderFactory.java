/*
 * The specification array is handed in through setSpecs before either factory method is called;
 * each can then build its provider or fail with NdExternalClassProviderException.
 */
package com.quarilix.objects.base;

/**
 * Builds class providers from specifications: the import context, the class name of the provider
 * resource, then pairs of a specification list and its description.
 */
public interface NdExternalClassProviderFactory
{
    void setSpecs(Object[] specs);

    /**
     * The provider the specifications describe.
     */
    NdExternalClassProvider newExternalClassProvider() throws NdExternalClassProviderException;

    /**
     * The provider of the system classes for the specifications' context.
     */
    NdExternalClassProvider newExternalSystemProvider() throws NdExternalClassProviderException;
}
