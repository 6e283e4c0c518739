/*
 * Looks up localized text for this package through an NdStringsLoader that is built once, when the
 * class loads, from this class's own Class object. getString returns a message by key, and the
 * format methods pass one to four arguments, or an array, to the loader.
 */
package com.quarilix.repository.scm.ct;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    static Class classCache;
    private static NdStringsLoader loader;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes NoClassDefFoundError, which is unchecked, so the static
            // block below needs no catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static String getString(String name) {
        return loader.get(name);
    }

    static String formatArray(String name, Object[] args) {
        return loader.format(name, args);
    }

    static String formatOne(String name, Object arg) {
        return loader.format(name, arg);
    }

    static String formatTwo(String name, Object a, Object b) {
        return loader.format(name, a, b);
    }

    static String formatThree(String name, Object a, Object b, Object c) {
        return loader.format(name, a, b, c);
    }

    static String formatFour(String name, Object a, Object b, Object c, Object d) {
        return loader.format(name, a, b, c, d);
    }

    static {
        // classCache is still null when this block first runs, so the class is resolved by its own
        // name and then handed to the loader.
        if (classCache == null) {
            classCache = NdStrings.classForName("com.quarilix.repository.scm.ct.NdStrings");
        }
        loader = new NdStringsLoader(classCache);
    }
}
