/*
 * Static lookup of the query interpreter's message strings by key, through an NdStringsLoader
 * bound to this class; the format helpers forward either an array or one to four arguments.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Static initializers run in textual order, so ndStringsClass is still null here and
     * classForName fills it before the loader is built.
     */
    private static NdStringsLoader loader = new NdStringsLoader(
     NdStrings.ndStringsClass == null
     ? NdStrings.ndStringsClass = classForName("com.quarilix.verifier.query.interpreter.NdStrings")
     : NdStrings.ndStringsClass);
    static Class ndStringsClass;

    static String get(java.lang.String key) {
        return loader.get(key);
    }

    static String formatArgs(java.lang.String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatOne(java.lang.String key, Object arg) {
        return loader.format(key, arg);
    }

    static String formatTwo(java.lang.String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatThree(java.lang.String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(java.lang.String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError so the lookup can run
     * inside a static initializer.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
