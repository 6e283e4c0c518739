/*
 * The exception that NdBaseObject's assertion and error helpers throw.
 */
package com.quarilix.util;

/**
 * Thrown when an internal assertion of the program does not hold.
 */
public class NdAssertionException extends NdWrappedRuntimeException
{
    public NdAssertionException(String message)
    {
        super(message);
    }
}
