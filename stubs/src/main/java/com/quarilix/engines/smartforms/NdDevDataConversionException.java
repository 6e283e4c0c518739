// Stand-in for the rule engine's NdDevDataConversionException: a text that does not convert to the type asked for.
package com.quarilix.engines.smartforms;

import com.quarilix.util.NdWrappedException;

public class NdDevDataConversionException extends NdWrappedException
{
    public NdDevDataConversionException(String message, Throwable sourceThrowable)
    {
        super(message, sourceThrowable);
    }
}
