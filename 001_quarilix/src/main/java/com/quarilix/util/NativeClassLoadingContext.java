package com.quarilix.util;

/**
 * A class loading context that also loads native (.NET) types.
 */
public interface NativeClassLoadingContext extends NdClassLoadingContext
{
}
