/*
 * Exception that carries only a message; it is declared by NdExternalClass.lookupMethod alongside
 * NoSuchMethodException.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown by a method lookup when more than one method of a class fits the argument types equally well.
 */
public class NdAmbiguousMethodException extends NdWrappedException
{
    public NdAmbiguousMethodException(String message)
    {
        super(message);
    }
}
