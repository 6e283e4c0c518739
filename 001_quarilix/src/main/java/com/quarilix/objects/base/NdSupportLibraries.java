package com.quarilix.objects.base;

/**
 * The support libraries an engine loads its helper classes from.
 */
public interface NdSupportLibraries
{
}
