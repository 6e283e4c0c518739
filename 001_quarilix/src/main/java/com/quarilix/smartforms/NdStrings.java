/*
 * Resolves package text by key through one shared NdStringsLoader bound to this class. The methods
 * are package-private, and NdSmartFormsGenerationReport uses them to build its level names.
 */
package com.quarilix.smartforms;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    private static NdStringsLoader loader;

    static {
        // Built in the static initializer, so the loader exists before any lookup can run.
        loader = new NdStringsLoader(NdStrings.class);
    }

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatMessage(String key, Object[] args) {
        return loader.format(key, args);
    }

    /**
     * Each fixed-arity overload passes its arguments straight to the loader's matching format
     * method.
     */
    static String formatMessage(String key, Object arg0) {
        return loader.format(key, arg0);
    }

    static String formatMessage(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String formatMessage(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String formatMessage(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }
}
