/*
 * Looks up localized messages through one static NdStringsLoader bound to this class. get and
 * getString(key) return the text for a key, and the format, getFormattedString and getString
 * overloads with arguments substitute one to four values, or an array, through the same loader.
 */
package com.quarilix.repository.rmi;

import com.quarilix.util.NdStringsLoader;

/**
 * Localizable strings.
 */
class NdStrings {
    /**
     * Static fields initialize in text order, so stringsClass is still null here and is filled by
     * classForName. Because stringsClass has no initializer of its own, that value is kept rather
     * than reset later.
     */
    private static NdStringsLoader loader =
            new NdStringsLoader(NdStrings.stringsClass == null ? (NdStrings.stringsClass = classForName("com.quarilix.repository.rmi.NdStrings")) : NdStrings.stringsClass);

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String format(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }

    static Class stringsClass;

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error, so a failure surfaces from the static
            // initializer when the class loads.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static String getFormattedString(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String getFormattedString(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String getFormattedString(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String getString(String key) {
        return loader.get(key);
    }

    static String getString(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String getString(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }
}
