package com.quarilix.objects.base;

/**
 * Finds the external classes that names and implementation types stand for, for method lookup and
 * type conversion in the engine.
 */
public interface NdExternalClassMapper
{
}
