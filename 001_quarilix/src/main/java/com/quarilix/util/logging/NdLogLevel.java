/*
 * Copies a Level's name and number into an NdLogLevel. parse trims and uppercases, so " fine "
 * works, and returns the shared OFF instance for the OFF value.
 */
package com.quarilix.util.logging;

import java.util.logging.Level;

/**
 * A level of log messages: those of <code>java.util.logging</code>.
 */
public class NdLogLevel extends Level
{
    public static final NdLogLevel OFF = new NdLogLevel(Level.OFF);

    private NdLogLevel(Level level)
    {
        super(level.getName(), level.intValue());
    }

    /**
     * Reads a level from its name (such as <code>FINE</code>) or number.
     *
     * @throws IllegalArgumentException if the text names no level
     */
    public static NdLogLevel parse(String name)
    {
        Level level = Level.parse(name.trim().toUpperCase());
        return level.intValue() == OFF.intValue() ? OFF : new NdLogLevel(level);
    }
}
