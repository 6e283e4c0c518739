package com.quarilix.objects.base;

/**
 * An external class whose instances hold a collection of values.
 */
public interface NdExternalCollectionClass extends NdExternalClass
{
    /**
     * The class the collection's elements can be enumerated through, or null when the collection
     * cannot be enumerated.
     */
    NdExternalClass getEnumerationClass();
}
