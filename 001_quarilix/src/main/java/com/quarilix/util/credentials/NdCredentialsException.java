/*
 * Exception that carries the error a credentials provider raised as its source throwable.
 */
package com.quarilix.util.credentials;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when the credentials of a connection cannot be had.
 */
public class NdCredentialsException extends NdWrappedException
{
    public NdCredentialsException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }
}
