/*
 * Looks up message text by key for this package and returns either the raw string or the text with
 * arguments filled in by the shared loader. Each method is a package-private static pass-through
 * to that loader.
 */
package com.quarilix.repository.config;

import com.quarilix.util.NdStringsLoader;

/**
 * Static class to obtain error messages.
 *
 **/

public class NdStrings {

    /**
     * Created once when the class loads, bound to NdStrings.class, and shared by every lookup.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String getStringWithArray(String key, Object[] arg) {
        return loader.format(key, arg);
    }

    static String getStringWithOneArg(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String getStringWithTwoArgs(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String getStringWithThreeArgs(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String getStringWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Makes the same loader call as getStringWithOneArg.
     */
    static String getFormattedString(String key, Object arg1) {
        return loader.format(key, arg1);
    }
}
