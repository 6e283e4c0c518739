/*
 * Unchecked exception of the logs, carrying a message and optionally the cause, such as the I/O or
 * reflection failure behind it.
 */
package com.quarilix.system;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Thrown when a log cannot be opened.
 */
public class NdLogException extends NdWrappedRuntimeException
{
    public NdLogException(String message)
    {
        super(message);
    }

    public NdLogException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
