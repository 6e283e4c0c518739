/*
 * Carries the message and the PatternSyntaxException that NdRegularExpression turns into this
 * checked exception.
 */
package com.quarilix.patterns;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a regular expression is not well formed.
 */
public class NdRegExSyntaxException extends NdWrappedException
{
    public NdRegExSyntaxException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
