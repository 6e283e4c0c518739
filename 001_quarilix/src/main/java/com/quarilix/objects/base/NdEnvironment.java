package com.quarilix.objects.base;

/**
 * The environment that an engine's services run in.
 */
public interface NdEnvironment
{
}
