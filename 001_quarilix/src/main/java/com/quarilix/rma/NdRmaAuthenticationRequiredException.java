/*
 * Signals that an RMA operation needs authentication, with the same constructors as
 * NdRMAException: none, a message, a cause, or both, where the cause may be a Throwable or an
 * NdNonJavaException.
 */
package com.quarilix.rma;

import com.quarilix.util.NdNonJavaException;

public class NdRmaAuthenticationRequiredException
    extends NdRMAException
{
    public NdRmaAuthenticationRequiredException()
    {
        super();
    }

    public NdRmaAuthenticationRequiredException(
        String message)
    {
        super(message);
    }

    public NdRmaAuthenticationRequiredException(
        Throwable exception)
    {
        super(exception);
    }

    public NdRmaAuthenticationRequiredException(
        String message,
        Throwable exception)
    {
        super(message, exception);
    }

    public NdRmaAuthenticationRequiredException(
        String message,
        NdNonJavaException exception)
    {
        super(message, exception);
    }

    public NdRmaAuthenticationRequiredException(
        NdNonJavaException exception)
    {
        super(exception);
    }
}
