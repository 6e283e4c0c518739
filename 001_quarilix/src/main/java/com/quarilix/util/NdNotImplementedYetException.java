/*
 * Signals an operation this implementation lacks; one constructor carries a message and the other
 * carries none.
 */
package com.quarilix.util;

/**
 * Thrown by an operation that this implementation does not offer.
 */
public class NdNotImplementedYetException extends NdWrappedRuntimeException
{
    public NdNotImplementedYetException()
    {
    }

    public NdNotImplementedYetException(String message)
    {
        super(message);
    }
}
