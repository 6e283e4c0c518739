/*
 * Ignores parent handlers, so records reach only its own console handler and are not repeated by
 * root handlers.
 */
package com.quarilix.util.logging;

import java.util.logging.Logger;

/**
 * A named logger that writes through its own {@link NdConsoleLogHandler} (its first handler),
 * independently of the logging set-up of the platform.
 */
public class NdLogger extends Logger
{
    NdLogger(String name)
    {
        super(name, null);
        setUseParentHandlers(false);
        addHandler(new NdConsoleLogHandler());
    }
}
