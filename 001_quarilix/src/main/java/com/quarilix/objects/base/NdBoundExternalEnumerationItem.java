package com.quarilix.objects.base;

/**
 * The run-time side of an enumeration item.
 */
public interface NdBoundExternalEnumerationItem
{
}
