/*
 * Keeps an optional TimeZone per thread; getTimeZone returns it, or the JVM default when it is
 * unset or set to null.
 */
package com.quarilix.system;

import java.util.TimeZone;

/**
 * The time zone of the current thread (of the user a request is served for), else the default
 * time zone.
 */
public class TimeZoneProvider
{
    private static final NdThreadLocal timeZone = NdThreadUtil.newThreadLocal();

    public static void setTimeZone(TimeZone value)
    {
        timeZone.set(value);
    }

    public static TimeZone getTimeZone()
    {
        TimeZone value = (TimeZone) timeZone.get();
        return value != null ? value : getDefaultTimeZone();
    }

    /**
     * TimeZone.getDefault returns a copy, so changing the zone returned here does not change the
     * default.
     */
    public static TimeZone getDefaultTimeZone()
    {
        return TimeZone.getDefault();
    }
}
