/*
 * Carries the throwable that stopped a server component, handing it to the wrapped exception base.
 */
package com.quarilix.web;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown by a server component that cannot serve a request.
 */
public class NdHttpServerComponentException extends NdWrappedException
{
    public NdHttpServerComponentException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }
}
