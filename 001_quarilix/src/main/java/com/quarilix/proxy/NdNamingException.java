/*
 * Wraps, as its cause, the JNDI NamingException that NdRmiNamingContext catches.
 */
package com.quarilix.proxy;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a name cannot be looked up, bound or unbound in a naming context.
 */
public class NdNamingException extends NdWrappedException
{
    public NdNamingException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }
}
