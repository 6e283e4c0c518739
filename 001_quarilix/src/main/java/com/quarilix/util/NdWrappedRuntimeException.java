/*
 * Unchecked exception that records a source throwable and also passes it to RuntimeException as
 * the cause, so getCause and getSourceThrowable return the same object.
 */
package com.quarilix.util;

/**
 * Base of the unchecked exceptions of this program: a runtime exception that may wrap
 * the throwable that caused it (its source throwable).
 */
public class NdWrappedRuntimeException extends RuntimeException implements NdWrappedThrowable
{
    private Throwable sourceThrowable;

    public NdWrappedRuntimeException()
    {
    }

    public NdWrappedRuntimeException(String message)
    {
        super(message);
    }

    public NdWrappedRuntimeException(Throwable sourceThrowable)
    {
        // The message is the source's toString, its class name plus its message, so getMessage is
        // null only when the source is.
        super(sourceThrowable == null ? null : sourceThrowable.toString(), sourceThrowable);
        this.sourceThrowable = sourceThrowable;
    }

    public NdWrappedRuntimeException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
        this.sourceThrowable = sourceThrowable;
    }

    /**
     * Returns the wrapped throwable, or null if none was given.
     */
    public Throwable getSourceThrowable()
    {
        return sourceThrowable;
    }
}
