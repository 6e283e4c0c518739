package com.quarilix.template.repository.reports;

import com.quarilix.util.NdStringsLoader;

/**
 * Utility for looking up and formatting strings by key.
 */
public class NdStrings {

    /**
     * Static initializers run in textual order, so stringsClass is still null here and is assigned
     * at this point.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.stringsClass
            == null ? NdStrings.stringsClass = classForName("com.quarilix.template.repository.reports.NdStrings")
            : NdStrings.stringsClass);

    /** Returns a string by using a key. */
    static String getString(String key) {
        return loader.get(key);
    }

    static String getMessage(String key) {
        return loader.get(key);
    }

    /** Formats an array of arguments using a key. */
    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    /** Formats an argument using a key. */
    static String formatOne(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    /** Formats two arguments using a key. */
    static String formatTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    /** Formats three arguments using a key. */
    static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    /** Formats four arguments using a key. */
    static String formatFour(String key, Object arg1, Object arg2, Object arg3,
            Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Must keep no initializer. An "= null" would run after the loader above and clear the class
     * it stored.
     */
    static Class stringsClass;

    /**
     * Turns the checked exception into an Error so the lookup can be used in a static field
     * initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
