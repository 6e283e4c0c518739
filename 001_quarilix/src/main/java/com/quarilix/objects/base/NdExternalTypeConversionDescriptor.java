/*
 * Pair of source and destination type descriptors, set once in the constructor and read through
 * two getters; type-converter providers receive it when asked for a conversion.
 */
package com.quarilix.objects.base;

/**
 * A conversion of a value from one type to another, as asked of a type converter.
 */
public class NdExternalTypeConversionDescriptor
{
    private final NdExternalTypeDescriptor sourceType;
    private final NdExternalTypeDescriptor destinationType;

    public NdExternalTypeConversionDescriptor(NdExternalTypeDescriptor sourceType, NdExternalTypeDescriptor destinationType)
    {
        this.sourceType = sourceType;
        this.destinationType = destinationType;
    }

    public NdExternalTypeDescriptor getSourceType()
    {
        return sourceType;
    }

    public NdExternalTypeDescriptor getDestinationType()
    {
        return destinationType;
    }
}
