/*
 * Exception that carries only a message and passes it to the wrapped-exception base; it adds no
 * state of its own.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a method of the object model gives back a value that its declared type does not allow.
 */
public class NdIllegalReturnValueException extends NdWrappedException
{
    public NdIllegalReturnValueException(String message)
    {
        super(message);
    }
}
