package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class inherits two properties of one name whose types disagree.
 */
public class NdInconsistentPropertySignatureException extends NdWrappedException
{
    public NdInconsistentPropertySignatureException()
    {
        super();
    }

    public NdInconsistentPropertySignatureException(String message)
    {
        super(message);
    }

    public NdInconsistentPropertySignatureException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdInconsistentPropertySignatureException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
