/*
 * Gives this package static access to message strings, sending every lookup and format call to one
 * NdStringsLoader built for this class during static initialization. The format overloads take one
 * to four arguments, and formatArray takes an array.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    private static NdStringsLoader loader;

    static {
        // Resolves ownClass through Class.forName only if it is still null; ownClass is declared
        // below without an initializer, so the value set here is kept.
        loader = new NdStringsLoader((NdStrings.ownClass != null) ? NdStrings.ownClass
            : (NdStrings.ownClass = loadClass("com.quarilix.repository.config.legacy.NdStrings")));
    }

    static String get(String name) {
        return(loader.get(name));
    }

    static String formatArray(String name, Object[] args) {
        return(loader.format(name, args));
    }

    static String format(String name, Object arg) {
        return(loader.format(name, arg));
    }

    static String format(String name, Object arg0, Object arg1) {
        return(loader.format(name, arg0, arg1));
    }

    static String format(String name, Object arg0, Object arg1, Object arg2) {
        return(loader.format(name, arg0, arg1, arg2));
    }

    static String format(String name, Object arg0, Object arg1, Object arg2, Object arg3) {
        return(loader.format(name, arg0, arg1, arg2, arg3));
    }

    static Class ownClass;

    /**
     * A missing class is reported as NoClassDefFoundError carrying the original message, so the
     * checked exception need not be declared.
     */
    static private Class loadClass(String className) {
        try {
            return(Class.forName(className));
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

}
