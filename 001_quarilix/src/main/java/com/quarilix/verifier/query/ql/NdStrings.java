/*
 * Gives the ql package access to its text resources through one shared loader. Helpers look up a
 * string by key or format it with one to four arguments or an array, and all are package-private
 * statics.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.util.NdStringsLoader;

/**
 * Loads all strings for a module. Module is ql.
 * 
 * 
 */

public class NdStrings {    
    /**
     * Built once, when the class initializes, from this class; every helper below delegates to it.
     */
    static private NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatWithOne(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String formatWithTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
}
