/*
 * Hands out the context that objects created through this provider should load with.
 */
package com.quarilix.util;

/**
 * An object, such as an object input stream, that hands out the class loading context the
 * objects it creates are to use.
 */
public interface NdClassLoadingContextProvider
{
    NdClassLoadingContext getClassLoadingContext();
}
