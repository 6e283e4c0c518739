/*
 * Static front for an NdStringsLoader created once when the class initialises. get returns a
 * string by key, and the format overloads pass one to four values, or an array, straight through
 * to the loader.
 */
package com.quarilix.repository.rmi;

import com.quarilix.util.NdStringsLoader;

/**
 * <P>Convenience class for looking up and formatting strings through
 * an <tt>NdStringsLoader</tt> bound to this class.</P>
 *
 */
class NdStrings
{
    /**
     * Caches this class's own Class object, which is loaded by name only while still null.
     */
    static Class stringsClass;

    /**
     * Built during class initialisation, so the loader exists before the first call to any method
     * here runs.
     */
    private static NdStringsLoader loader =
            new NdStringsLoader((stringsClass != null) ?
            stringsClass :
            (stringsClass = loadClass(
                "com.quarilix.repository.rmi.NdStrings")));

    static String get(String key)
    {
        return loader.get(key);
    }

    static String format(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    static String format(String key, Object value0)
    {
        return loader.format(key, value0);
    }

    static String format(String key, Object value0, Object value1)
    {
        return loader.format(key, value0, value1);
    }

    static String format(String key, Object value0, Object value1,
            Object value2)
    {
        return loader.format(key, value0, value1, value2);
    }

    static String format(String key, Object value0, Object value1,
            Object value2, Object value3)
    {
        return loader.format(key, value0, value1, value2, value3);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, which is unchecked and so allowed
     * inside the static field initializer above.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
