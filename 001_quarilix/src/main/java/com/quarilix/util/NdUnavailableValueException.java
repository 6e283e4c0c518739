/*
 * A value exception whose message describes the value that is missing.
 */
package com.quarilix.util;

/**
 * Stands for a value that is not available.
 */
public class NdUnavailableValueException extends NdValueException
{
    public NdUnavailableValueException(String message)
    {
        super(message);
    }
}
