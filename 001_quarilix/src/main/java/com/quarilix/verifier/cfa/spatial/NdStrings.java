/*
 * Package-private helpers fetch and format strings by key, each delegating to one NdStringsLoader
 * built when the class initializes. The loader is constructed from this class's Class object,
 * which loadClass resolves by name. cachedClass is still null at that moment, so the lookup runs
 * exactly once.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    static String getString(String key) {
        return loader.get(key);
    }

    static String formatArray(String key, Object arguments[]) {
        return loader.format(key, arguments);
    }

    static String formatOne(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    private static NdStringsLoader loader;
    static Class cachedClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            // Converts the checked exception into an error, since a static initializer cannot
            // throw a checked exception.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    static {
        loader = new NdStringsLoader(cachedClass == null ? (cachedClass = loadClass("com.quarilix.verifier.cfa.spatial.NdStrings")) : cachedClass);
    }
}
