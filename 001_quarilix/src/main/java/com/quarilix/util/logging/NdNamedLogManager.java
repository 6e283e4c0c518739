/*
 * Lazily caches one NdLogger per name for the program's life. getLogger is synchronized, so
 * concurrent callers asking for the same name get the same instance.
 */
package com.quarilix.util.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the program's named loggers, one per name.
 */
public class NdNamedLogManager
{
    private static final NdNamedLogManager instance = new NdNamedLogManager();

    private final Map loggers = new HashMap();

    public static NdNamedLogManager getInstance()
    {
        return instance;
    }

    public synchronized NdLogger getLogger(String name)
    {
        NdLogger logger = (NdLogger) loggers.get(name);
        if (logger == null)
        {
            logger = new NdLogger(name);
            loggers.put(name, logger);
        }
        return logger;
    }
}
