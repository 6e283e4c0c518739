/*
 * Pairs a name with a type descriptor.
 */
package com.quarilix.objects.base;

/**
 * A parameter of an external method, or an index of an indexed property.
 */
public interface NdExternalParameter
{
    String getName();

    NdExternalTypeDescriptor getType();
}
