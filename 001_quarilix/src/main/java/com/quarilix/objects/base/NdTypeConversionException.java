/*
 * Exception that carries only a message, handed unchanged to the wrapped-exception base.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a value cannot be converted to the type asked for.
 */
public class NdTypeConversionException extends NdWrappedException
{
    public NdTypeConversionException(String message)
    {
        super(message);
    }
}
