package com.quarilix.template.engine;

/**
 * A template value provider that allows the results of getValues method calls
 * to be cached based on specified information.
 * <p>
 * Implementing this interface allows a template provider to cache the results
 * of getValues method calls.  The instantiation engine may not choose to use
 * a cache or it might choose to cache all calls to providers that implement this
 * interface or it might decide to cache calls differently.
 */
public interface NdProviderValuesCacher extends NdTemplateValueProvider {

    /**
     * Gets the values cache key for the current provider invocation's arguments.
     * It is up to you to make sure that the key is unique for a set of arguments and,
     * if implementing in a base class, provide uniqueness for different subclasses
     * of that base class.
     * @param context the provider context
     * @param refArgs the arguments of the provider invocation
     * @return a unique identifier for these arguments
     */
    NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext context, NdProviderStaticArg[] refArgs)
        throws NdTemplateException;

}  // end interface NdProviderValuesCacher
