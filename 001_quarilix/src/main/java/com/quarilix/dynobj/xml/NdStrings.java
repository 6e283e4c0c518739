/*
 * Message lookup for this package through one NdStringsLoader bound to this class: get returns the
 * message for a key, and format fills one argument into it.
 */
package com.quarilix.dynobj.xml;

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
}
