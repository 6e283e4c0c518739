package com.quarilix.objects.base;

/**
 * Converts values between the types of the object model.
 */
public interface NdTypeConverter
{
    Object convertTo(NdExecutionContext context, NdExternalTypeDescriptor descriptor, Object value) throws NdTypeConversionException;

    boolean isExplicitConversion(NdExternalClassMapper mapper, NdExternalTypeConversionDescriptor descriptor);

    boolean isImplicitConversion(NdExternalClassMapper mapper, NdExternalTypeConversionDescriptor descriptor);
}
