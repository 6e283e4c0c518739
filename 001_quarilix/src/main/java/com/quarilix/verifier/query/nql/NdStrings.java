/*
 * Looks up and formats this package's localized strings through one shared loader that is tied to
 * this class.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides access to the localized strings of this package through its static methods.
 *
 */
public class NdStrings {
    /**
     * Created once when the class loads, and used by every lookup and format call below.
     */
    private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);

    /*
     * Retrieves string assigned to the specified key as a string.
     */
    static String lookup(final String key) {
        return stringsLoader.get(key);
    }

    /**
     * Takes an array for any number of arguments, while the fixed-arity variants below pass one to
     * four arguments to the loader one by one.
     */
    static String formatWithArray(final String key, final Object[] args) {
        return stringsLoader.format(key, args);
    }

    static String formatOne(final String key, final Object arg1) {
        return stringsLoader.format(key, arg1);
    }

    static String formatTwo(final String key, final Object arg1, final Object arg2) {
        return stringsLoader.format(key, arg1, arg2);
    }

    static String formatThree(final String key, final Object arg1, final Object arg2,
                              final Object arg3) {
        return stringsLoader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(final String key, final Object arg1, final Object arg2,
                             final Object arg3, final Object arg4) {
        return stringsLoader.format(key, arg1, arg2, arg3, arg4);
    }
}
