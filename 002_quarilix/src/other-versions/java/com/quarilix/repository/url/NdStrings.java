/*
 * Message keys are resolved, alone or filled with an array or one to four arguments, through one
 * loader built when this class initializes.
 */
package com.quarilix.repository.url;

import com.quarilix.util.NdStringsLoader;

/** 
 * This class provides the strings to the classes in this package.
 */
class NdStrings {

    static String getString(String key) {
        return stringsLoader.get(key);
    }

    static String formatString(String key, Object[] args) {
        return stringsLoader.format(key, args);
    }

    static String formatString(String key, Object arg1) {
        return stringsLoader.format(key, arg1);
    }

    static String formatString(String key, Object arg1, Object arg2) {
        return stringsLoader.format(key, arg1, arg2);
    }

    static String formatString(String key, Object arg1, Object arg2,
        Object arg3)    {
        return stringsLoader.format(key, arg1, arg2, arg3);
    }

    static String formatString(String key, Object arg1, Object arg2,
        Object arg3, Object arg4)   {
        return stringsLoader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError so it can be called from
     * the static field initializer below.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Reuses stringsClass if set, otherwise looks this class up by name and stores it there before
     * building the loader.
     */
    private static NdStringsLoader stringsLoader = new NdStringsLoader(
            NdStrings.stringsClass != null ? NdStrings.stringsClass
                    : (NdStrings.stringsClass =
                        classForName("com.quarilix.repository.url.NdStrings")));
    /**
     * Has no initializer, so the value stored while building stringsLoader above is kept rather
     * than reset.
     */
    static Class stringsClass;

}
