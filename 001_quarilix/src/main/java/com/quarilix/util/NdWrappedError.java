/*
 * An Error wrapping a cause, which serves both as the standard Throwable cause and as
 * sourceThrowable.
 */
package com.quarilix.util;

/**
 * An error that wraps the throwable that caused it, for failures that leave the program
 * unable to go on (a class of its own that cannot be loaded).
 */
public class NdWrappedError extends Error implements NdWrappedThrowable
{
    private final Throwable sourceThrowable;

    public NdWrappedError(Throwable sourceThrowable)
    {
        // The cause's toString becomes the message, and a null cause gives a null message.
        super(sourceThrowable == null ? null : sourceThrowable.toString(), sourceThrowable);
        this.sourceThrowable = sourceThrowable;
    }

    public Throwable getSourceThrowable()
    {
        return sourceThrowable;
    }
}
