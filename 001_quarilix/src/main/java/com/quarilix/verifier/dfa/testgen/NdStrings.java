/*
 * Static facade that sends message lookups and formatting through one NdStringsLoader built for
 * this class. Every get and format overload passes its key and arguments on to that loader
 * unchanged.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Static fields initialize in textual order, so ndStringsClass is still null here; the
     * classForName branch always runs and stores the class before the loader is built.
     */
    private static NdStringsLoader loader
      = new NdStringsLoader(NdStrings.ndStringsClass == null ? (ndStringsClass = classForName("com.quarilix.verifier.dfa.testgen.NdStrings")) : NdStrings.ndStringsClass);

    static String get(String key) {
        return loader.get(key);
    }

    /**
     * Same lookup as get; both call loader.get with the key.
     */
    static String getString(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String format(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String format(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /* Resolves a class by name, turning a missing class into an error. */
    static Class classForName(String n) {
        try {
            return Class.forName(n);
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an Error makes class initialization fail outright
            // instead of leaving loader unset.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class ndStringsClass;

} // NdStrings
