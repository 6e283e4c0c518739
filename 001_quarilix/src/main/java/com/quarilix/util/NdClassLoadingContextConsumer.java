/*
 * Receives the class loading context through which the object loads classes and resources.
 */
package com.quarilix.util;

/**
 * An object that loads classes or resources through a class loading context it is given.
 */
public interface NdClassLoadingContextConsumer
{
    void setClassLoadingContext(NdClassLoadingContext classLoadingContext);
}
