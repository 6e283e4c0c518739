package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class provider is given a class whose name it already holds.
 */
public class NdDuplicateExternalClassException extends NdWrappedException
{
    public NdDuplicateExternalClassException()
    {
        super();
    }

    public NdDuplicateExternalClassException(String message)
    {
        super(message);
    }

    public NdDuplicateExternalClassException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdDuplicateExternalClassException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
