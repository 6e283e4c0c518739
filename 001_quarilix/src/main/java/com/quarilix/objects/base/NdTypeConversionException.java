package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a value cannot be converted to the type asked for.
 */
public class NdTypeConversionException extends NdWrappedException
{
    public NdTypeConversionException()
    {
        super();
    }

    public NdTypeConversionException(String message)
    {
        super(message);
    }

    public NdTypeConversionException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdTypeConversionException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
