/*
 * A property whose run-time binding throws when only a model is described.
 */
package com.quarilix.objects.base;

/**
 * An item of an external enumeration.
 */
public interface NdExternalEnumerationItem extends NdExternalProperty
{
    NdBoundExternalEnumerationItem getRuntimeBinding() throws NdObjectModelNotBoundException;
}
