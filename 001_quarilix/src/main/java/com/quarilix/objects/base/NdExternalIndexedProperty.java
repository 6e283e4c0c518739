/*
 * Adds the dimension count and the index parameters, each of which has its own name and type.
 */
package com.quarilix.objects.base;

/**
 * A property read and written with one or more indices.
 */
public interface NdExternalIndexedProperty extends NdExternalProperty
{
    int getNumDimensions();

    NdExternalParameter[] getIndices();
}
