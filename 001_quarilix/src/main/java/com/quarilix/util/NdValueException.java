/*
 * A checked value failure that carries only a message and is built on NdWrappedException.
 */
package com.quarilix.util;

/**
 * Thrown when a value cannot be had or is not of the kind expected.
 */
public class NdValueException extends NdWrappedException
{
    public NdValueException(String message)
    {
        super(message);
    }
}
