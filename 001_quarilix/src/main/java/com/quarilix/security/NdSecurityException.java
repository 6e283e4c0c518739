/*
 * The unchecked wrapper that SecurityActionRunner throws around the exception of a failed action.
 */
package com.quarilix.security;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Thrown when a security action fails; it wraps the cause.
 */
public class NdSecurityException extends NdWrappedRuntimeException
{
    public NdSecurityException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }
}
