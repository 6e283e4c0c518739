/*
 * Same static front to NdStringsLoader, for the query.java package. There the query and session
 * format messages such as NotAJavaQueryConfig through formatWithOne and read plain keys through
 * getString.
 */
package com.quarilix.template.repository.query.java;

import com.quarilix.util.NdStringsLoader;

/**
 Simple adaptor class to NdStringsLoader.

 */

class NdStrings {
    /**
     * Separate from the loader of the same-named class in the iterator package; each class builds
     * its own.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
    
    static String getString(String aKey) {
        return loader.get(aKey);
    }

    static String formatWithArray(String aKey, Object[] args) {
        return loader.format(aKey, args);
    }

    static String formatWithOne(String aKey, Object arg0) {
        return loader.format(aKey, arg0);
    }

    static String formatWithTwo(String aKey, Object arg0, Object arg1) {
        return loader.format(aKey, arg0, arg1);
    }

    static String formatWithThree(String aKey, Object arg0, Object arg1, Object arg2) {
        return loader.format(aKey, arg0, arg1, arg2);
    }

    static String formatWithFour(String aKey, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(aKey, arg0, arg1, arg2, arg3);
    }
}
