/*
 * Exception that carries only a message; both factory methods of NdExternalClassProviderFactory
 * declare it.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class provider factory cannot build the provider its specifications name.
 */
public class NdExternalClassProviderException extends NdWrappedException
{
    public NdExternalClassProviderException(String message)
    {
        super(message);
    }
}
