package com.quarilix.util;

/**
 * A throwable that wraps the throwable that caused it (its source throwable).
 */
public interface NdWrappedThrowable
{
    /**
     * Returns the wrapped throwable, or null if none was given.
     */
    Throwable getSourceThrowable();
}
