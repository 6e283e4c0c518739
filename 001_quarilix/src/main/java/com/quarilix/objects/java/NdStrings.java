/*
 * Looks up this package's texts through one NdStringsLoader bound to this class. The format
 * methods put one to three arguments into the keyed pattern, for messages such as DivisionByZero
 * and CurrencyMismatch.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdStringsLoader;

/**
 * The messages and unit names of this package, from its NdStrings bundle.
 */
class NdStrings
{
    private static final NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key)
    {
        return loader.get(key);
    }

    static String format(String key, Object arg0)
    {
        return loader.format(key, arg0);
    }

    static String format(String key, Object arg0, Object arg1)
    {
        return loader.format(key, arg0, arg1);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2)
    {
        return loader.format(key, arg0, arg1, arg2);
    }
}
