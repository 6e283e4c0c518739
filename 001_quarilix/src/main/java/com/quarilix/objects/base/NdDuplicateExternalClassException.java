/*
 * Exception that carries only a message string and passes it unchanged to the wrapped-exception
 * base.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a class provider is given a class whose name it already holds.
 */
public class NdDuplicateExternalClassException extends NdWrappedException
{
    public NdDuplicateExternalClassException(String message)
    {
        super(message);
    }
}
