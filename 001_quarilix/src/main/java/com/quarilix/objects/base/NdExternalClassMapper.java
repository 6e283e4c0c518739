package com.quarilix.objects.base;

/**
 * Finds external classes by name and by implementation type, for method lookup and type
 * conversion.
 */
public interface NdExternalClassMapper
{
    NdExternalClass getExternalClass(String name);

    NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor implementation);
}
