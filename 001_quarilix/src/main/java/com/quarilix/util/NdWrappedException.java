/*
 * A checked exception that keeps its cause twice: as the standard Throwable cause, and in
 * sourceThrowable for the NdWrappedThrowable interface. The empty and message-only constructors
 * leave sourceThrowable null.
 */
package com.quarilix.util;

/**
 * Base of the checked exceptions of this program: an exception that may wrap the
 * throwable that caused it (its source throwable).
 */
public class NdWrappedException extends Exception implements NdWrappedThrowable
{
    private Throwable sourceThrowable;

    public NdWrappedException()
    {
    }

    public NdWrappedException(String message)
    {
        super(message);
    }

    public NdWrappedException(Throwable sourceThrowable)
    {
        // With only a cause, the message is the cause's toString, and a null cause gives a null
        // message.
        super(sourceThrowable == null ? null : sourceThrowable.toString(), sourceThrowable);
        this.sourceThrowable = sourceThrowable;
    }

    public NdWrappedException(String message, Throwable sourceThrowable)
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
