/*
 * Keeps an optional Locale per thread in an NdThreadLocal that starts as null; getCurrentLocale
 * falls back to the JVM default locale when none is set.
 */
package com.quarilix.system;

import java.util.Locale;

/**
 * The locale of the current thread (of the user a request is served for), where it differs
 * from the default one.
 */
public class NdThreadLocalLocale
{
    private static final NdThreadLocal locale = NdThreadUtil.newThreadLocal();

    /**
     * Setting null makes getCurrentLocale fall back to the default again; a value set stays with
     * the thread until replaced, so a pooled thread carries it into its next task.
     */
    public static void setLocale(Locale value)
    {
        locale.set(value);
    }

    /**
     * Returns the locale set for this thread, or null.
     */
    public static Locale getLocale()
    {
        return (Locale) locale.get();
    }

    /**
     * Returns the locale set for this thread, else the default locale.
     */
    public static Locale getCurrentLocale()
    {
        Locale value = getLocale();
        return value != null ? value : Locale.getDefault();
    }
}
