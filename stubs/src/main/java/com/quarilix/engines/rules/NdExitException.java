// Stand-in for the rule engine's NdExitException: running rules asked to stop.
package com.quarilix.engines.rules;

import com.quarilix.util.NdWrappedException;

public class NdExitException extends NdWrappedException
{
    public NdExitException(String message)
    {
        super(message);
    }
}
