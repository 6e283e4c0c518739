/*
 * Message lookup for the SAX package: it fills two arguments into the message for a key, through
 * one NdStringsLoader bound to this class.
 */
package com.quarilix.dynobj.xml.sax;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up this package's messages by key.
 */
class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String format(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }
}
