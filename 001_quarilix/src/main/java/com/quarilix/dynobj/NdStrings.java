/*
 * Keeps one shared message loader created when the class loads. Every method passes the key and
 * arguments straight to it.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up this package's messages by key.
 */
class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String format(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }
}
