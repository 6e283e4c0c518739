package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a method of the object model gives back a value that its declared type does not allow.
 */
public class NdIllegalReturnValueException extends NdWrappedException
{
    public NdIllegalReturnValueException()
    {
        super();
    }

    public NdIllegalReturnValueException(String message)
    {
        super(message);
    }

    public NdIllegalReturnValueException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdIllegalReturnValueException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
