package com.quarilix.util;

/**
 * An extensible class loading context that also loads native (.NET) types.
 */
public interface NdNativeExtensibleClassLoadingContext extends NdExtensibleClassLoadingContext, NativeClassLoadingContext
{
}
