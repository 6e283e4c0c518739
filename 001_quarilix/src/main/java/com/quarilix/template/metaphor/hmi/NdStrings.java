/*
 * Exposes one static NdStringsLoader, built from this class's own Class object, through a lookup
 * method and five format overloads. Each overload passes its key and arguments straight to the
 * loader, so these statics only work after the loader is created during class initialization.
 */
package com.quarilix.template.metaphor.hmi;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Resolving this class by name inside its own initializer; a lookup failure surfaces as
     * NoClassDefFoundError.
     */
    private static NdStringsLoader loader = new NdStringsLoader (classForName("com.quarilix.template.metaphor.hmi.NdStrings"));

    static String lookup(String key) {
        return loader.get (key);
    }

    /**
     * The array form covers any argument count; the fixed overloads cover one to four arguments.
     */
    static String format(String key, Object [] args) {
        return loader.format (key, args);
    }

    static String format(String key, Object arg1) {
        return loader.format (key, arg1);
    }

    static String format(String key, Object arg1, Object arg2) {
        return loader.format (key, arg1, arg2);
    }

    static String format(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format (key, arg1, arg2, arg3);
    }

    static String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format (key, arg1, arg2, arg3, arg4);
    }

    // resolves a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
