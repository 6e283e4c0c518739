// Stand-in for the rule engine's NdResourceInitializationException: holds the failures met while a resource set up.
package com.quarilix.engines.rules;

public class NdResourceInitializationException extends NdResourceException
{
    private Exception[] exceptions;

    public NdResourceInitializationException(String message, Exception[] exceptions)
    {
        super(message);
        this.exceptions = exceptions;
    }

    public Exception[] getExceptions()
    {
        return exceptions;
    }
}
