/*
 * Looks up and formats the message strings of this package through one shared NdStringsLoader tied
 * to the NdStrings class. Each static method passes a key and zero to four arguments, or an array
 * of them, on to the loader.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.util.NdStringsLoader;

/**
 * Message strings for this package, loaded through NdStringsLoader.
 */
class NdStrings
{
    /**
     * Created once when the class initialises and shared by all callers; every method reads
     * through this single instance.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key)
    {
        return loader.get(key);
    }

    /**
     * Use this form when a message needs more than four arguments.
     */
    static String formatWithArray(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    static String formatWithOne(String key, Object arg)
    {
        return loader.format(key, arg);
    }

    static String formatWithTwo(String key, Object arg1, Object arg2)
    {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThree(String key, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Does the same as getString, since both call loader.get with the key.
     */
    static String getMessage(String key) {
        return loader.get(key);
    }
}
