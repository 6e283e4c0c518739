/*
 * A single lookup from an implementation type descriptor to its external class.
 */
package com.quarilix.objects.base;

/**
 * Finds the external class that an implementation type implements.
 */
public interface NdExternalClassImplementationMapper
{
    NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor implementation);
}
