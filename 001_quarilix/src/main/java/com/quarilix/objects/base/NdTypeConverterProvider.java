/*
 * Both lookups take a class mapper and a source and destination pair; one gives converters for
 * implicit conversions, the other for explicit ones.
 */
package com.quarilix.objects.base;

/**
 * Gives the converter for a conversion between two types, or null when the conversion is not
 * allowed.
 */
public interface NdTypeConverterProvider
{
    NdTypeConverter getImplicitTypeConverter(NdExternalClassMapper mapper, NdExternalTypeConversionDescriptor descriptor);

    NdTypeConverter getExplicitTypeConverter(NdExternalClassMapper mapper, NdExternalTypeConversionDescriptor descriptor);
}
