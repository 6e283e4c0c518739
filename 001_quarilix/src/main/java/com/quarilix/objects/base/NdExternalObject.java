package com.quarilix.objects.base;

/**
 * An instance of an external class, as the engine holds it.
 */
public interface NdExternalObject
{
}
