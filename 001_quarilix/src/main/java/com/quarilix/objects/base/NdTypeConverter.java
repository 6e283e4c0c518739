package com.quarilix.objects.base;

/**
 * Converts values between the types of the object model, for the engine.
 */
public interface NdTypeConverter
{
}
