package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class or member of the object model has no runtime binding: it describes a class model only.
 */
public class NdObjectModelNotBoundException extends NdWrappedException
{
    public NdObjectModelNotBoundException()
    {
        super();
    }

    public NdObjectModelNotBoundException(String message)
    {
        super(message);
    }

    public NdObjectModelNotBoundException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdObjectModelNotBoundException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
