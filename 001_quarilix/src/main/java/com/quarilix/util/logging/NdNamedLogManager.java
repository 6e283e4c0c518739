package com.quarilix.util.logging;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the program's named loggers, one per name.
 */
public class NdNamedLogManager
{
    private static final NdNamedLogManager instance = new NdNamedLogManager();

    private final Map<String, NdLogger> loggers = new HashMap<String, NdLogger>();

    public static NdNamedLogManager getInstance()
    {
        return instance;
    }

    public synchronized NdLogger getLogger(String name)
    {
        NdLogger logger = loggers.get(name);
        if (logger == null)
        {
            logger = new NdLogger(name);
            loggers.put(name, logger);
        }
        return logger;
    }
}
