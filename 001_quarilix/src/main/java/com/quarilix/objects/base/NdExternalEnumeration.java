package com.quarilix.objects.base;

/**
 * An external class whose instances are a fixed set of items, its static properties.
 */
public interface NdExternalEnumeration extends NdExternalClass
{
}
