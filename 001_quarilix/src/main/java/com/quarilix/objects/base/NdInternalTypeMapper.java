package com.quarilix.objects.base;

/**
 * Maps the types of the object model to the engine's internal types.
 */
public interface NdInternalTypeMapper
{
}
