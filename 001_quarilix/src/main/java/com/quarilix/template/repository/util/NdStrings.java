/*
 * Looks up this package's message strings by key through one NdStringsLoader bound to this class.
 * getString returns plain text, and the formatX methods pass one to four arguments, or an array,
 * to the loader's matching format call.
 */
package com.quarilix.template.repository.util;

import com.quarilix.util.NdStringsLoader;

/**
 * Supplies the message strings for this package.
 *
 */
class NdStrings 
{        
    /* package */ 
    static Class ndStringsClass;

    /**
     * The class is resolved by its own name and cached in ndStringsClass, so the loader is built
     * once, during class initialisation.
     */
    private static NdStringsLoader loader = new NdStringsLoader((ndStringsClass == null) ? (ndStringsClass = loadClass("com.quarilix.template.repository.util.NdStrings")) : ndStringsClass);

    /* package */ 
    static String getString(String key) 
    {
        return loader.get(key);
    }

    static String formatArray(String key, Object[] args) 
    {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object arg) 
    {
        return loader.format(key, arg);
    }

    static String formatTwo(String key, Object arg1, Object arg2) 
    {
        return loader.format(key, arg1, arg2);
    }

    static String formatThree(String key, Object arg1, Object arg2, Object arg3) 
    {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) 
    {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /* package */ 
    static Class loadClass(String name) 
    {
        // A missing class is rethrown as NoClassDefFoundError, so callers need not handle a
        // checked exception.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
