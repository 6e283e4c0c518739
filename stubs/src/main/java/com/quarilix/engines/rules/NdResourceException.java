// Stand-in for the rule engine's NdResourceException: a failure to read, write or set up a resource.
package com.quarilix.engines.rules;

import com.quarilix.util.NdWrappedException;

public class NdResourceException extends NdWrappedException
{
    public NdResourceException(String message)
    {
        super(message);
    }

    public NdResourceException(Throwable sourceThrowable)
    {
        super(sourceThrowable);
    }

    public NdResourceException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }

    /**
     * Returns the wrapped throwable, or null if none was given.
     */
    public Throwable getException()
    {
        return getSourceThrowable();
    }
}
