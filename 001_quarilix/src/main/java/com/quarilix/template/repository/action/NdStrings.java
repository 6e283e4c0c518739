/*
 * Loads this package's localized strings once, in the static initializer, through an
 * NdStringsLoader keyed to this class. It offers lookup plus format helpers that take one to four
 * arguments or an array.
 */
package com.quarilix.template.repository.action;

import com.quarilix.util.NdStringsLoader;

/**
 * NdStrings is the localized resources string loader class for this package
 * all strings should be added to the strings properties file and access through
 * this class.
 */
class NdStrings {

    private static NdStringsLoader loader;

    ////////////////  Class Initialization  ////////////////

    static {
        // classCache has no initializer of its own, so the value assigned here is not reset when
        // static initialization reaches its declaration below.
        Class cls = NdStrings.classCache;
        if (cls == null) {
            classCache = cls = loadClass("com.quarilix.template.repository.action.NdStrings");
        }
        loader = new NdStringsLoader(cls);
    }

    ////////////////  Accessors  ////////////////
    static String getString(String s) {
        return loader.get(s);
    }

    /**
     * Hands the array straight to the loader; the one- to four-argument variants differ only in
     * how many arguments they forward.
     */
    static String formatWithArray(String format, Object[] args) {
        return loader.format(format, args);
    }

    static String formatWithOne(String format, Object arg0) {
        return loader.format(format, arg0);
    }

    static String formatWithTwo(String format, Object arg0, Object arg1) {
        return loader.format(format, arg0, arg1);
    }

    static String formatWithThree(String format, Object arg0, Object arg1, Object arg2) {
        return loader.format(format, arg0, arg1, arg2);
    }

    static String formatWithFour(String format, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(format, arg0, arg1, arg2, arg3);
    }

    ////////////////  Internals  ////////////////

    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an Error, so static initialization
            // fails and NdStrings cannot be used afterwards.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    ////////////////  Class Variables  ////////////////

    static Class classCache;
}
