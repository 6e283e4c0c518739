/*
 * Extends AssertionError, an Error rather than an Exception, so catch blocks for Exception let it
 * pass.
 */
package com.quarilix.test;

/**
 * Thrown when a run-time assertion of {@link NdAssert} fails.
 */
public class NdAssertionFailedError extends AssertionError
{
    public NdAssertionFailedError(String message)
    {
        super(message);
    }
}
