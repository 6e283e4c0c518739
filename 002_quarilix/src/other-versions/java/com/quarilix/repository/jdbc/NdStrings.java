/*
 * Gives this package message lookup and formatting by key. A static initializer resolves this
 * class once, caches it and builds the single shared NdStringsLoader from it, and each accessor
 * passes the key and its arguments on to that loader.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    private static NdStringsLoader loader;

    static Class cachedNdStringsClass;

    static {
        Class cl = com.quarilix.repository.jdbc.NdStrings.cachedNdStringsClass;
        if (cl == null)
            com.quarilix.repository.jdbc.NdStrings.cachedNdStringsClass = cl = loadClass("com.quarilix.repository.jdbc.NdStrings");
        loader = new NdStringsLoader(cl);
    }

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object substituteFor[]) {
        return loader.format(key, substituteFor);
    }

    static String formatWithOne(String key, Object first) {
        return loader.format(key, first);
    }

    static String formatWithTwo(String key, Object first, Object second) {
        return loader.format(key, first, second);
    }

    static String formatWithThree(String key, Object first, Object second, Object third) {
        return loader.format(key, first, second, third);
    }

    static String formatWithFour(String key, Object first, Object second, Object third, Object fourth) {
        return loader.format(key, first, second, third, fourth);
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so a failure during static
     * initialization surfaces as an error rather than a checked exception.
     */
    static Class loadClass(String className) {
        Class cl = null;
        try {
            cl = Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return cl;
    }
}
