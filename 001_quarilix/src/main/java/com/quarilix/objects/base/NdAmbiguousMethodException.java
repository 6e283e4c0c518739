package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown by a method lookup when more than one method of a class fits the argument types equally well.
 */
public class NdAmbiguousMethodException extends NdWrappedException
{
    public NdAmbiguousMethodException()
    {
        super();
    }

    public NdAmbiguousMethodException(String message)
    {
        super(message);
    }

    public NdAmbiguousMethodException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdAmbiguousMethodException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
