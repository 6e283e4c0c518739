package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class provider factory cannot build the provider its specifications name.
 */
public class NdExternalClassProviderException extends NdWrappedException
{
    public NdExternalClassProviderException()
    {
        super();
    }

    public NdExternalClassProviderException(String message)
    {
        super(message);
    }

    public NdExternalClassProviderException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdExternalClassProviderException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
