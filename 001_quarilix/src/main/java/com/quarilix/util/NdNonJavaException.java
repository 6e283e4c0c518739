/*
 * A checked exception holding only the message text reported from outside Java.
 */
package com.quarilix.util;

/**
 * An exception raised outside Java (by a native or .NET component), carried into Java with
 * its message.
 */
public class NdNonJavaException extends Exception
{
    public NdNonJavaException(String message)
    {
        super(message);
    }
}
