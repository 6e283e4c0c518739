package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class inherits two methods of one name and parameters whose signatures disagree.
 */
public class NdInconsistentMethodSignatureException extends NdWrappedException
{
    public NdInconsistentMethodSignatureException()
    {
        super();
    }

    public NdInconsistentMethodSignatureException(String message)
    {
        super(message);
    }

    public NdInconsistentMethodSignatureException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdInconsistentMethodSignatureException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
