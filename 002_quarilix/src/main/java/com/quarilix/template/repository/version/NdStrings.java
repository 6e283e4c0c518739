/*
 * Looks up and formats localized messages for the version package through one shared
 * NdStringsLoader, which is created when the class initializes. The getMessage and formatMessage
 * overloads, which take an array or one to four arguments, each pass the key straight to that
 * loader.
 */
package com.quarilix.template.repository.version;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

    static String getMessage(String key) {
        return loader.get(key);
    }

    static String formatMessage(String key, Object args[]) {
        return loader.format(key, args);
    }

    static String formatMessage(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatMessage(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatMessage(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatMessage(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the original message,
     * so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static NdStringsLoader loader;
    static Class ndStringsClass;

    static  {
        loader = new NdStringsLoader(ndStringsClass != null ? ndStringsClass : (ndStringsClass = classForName("com.quarilix.template.repository.version.NdStrings")));
    }
}
