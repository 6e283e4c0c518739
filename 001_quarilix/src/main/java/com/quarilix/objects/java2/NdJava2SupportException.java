/*
 * Wraps the source throwable, such as a SecurityException, so that platform refusals reach callers
 * as one type.
 */
package com.quarilix.objects.java2;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when the Java 2 platform refuses a class loading service, for example when a security
 * manager forbids reading a thread's context class loader.
 */
public class NdJava2SupportException extends NdWrappedException
{
    public NdJava2SupportException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }
}
