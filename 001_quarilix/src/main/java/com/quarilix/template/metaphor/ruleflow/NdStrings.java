/*
 * Resolves text resources for this package by key through an NdStringsLoader built for this class.
 * The format methods pass an array or one to four arguments on to the loader.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    static Class ndStringsClass;
    /**
     * Static initializers run in textual order, so ndStringsClass is still null here and the class
     * is loaded by name. The loader is built once, when the class initializes.
     */
    private static NdStringsLoader loader =
            new NdStringsLoader((ndStringsClass == null) ? (ndStringsClass =
                    loadClass("com.quarilix.template.metaphor.ruleflow.NdStrings")) : ndStringsClass);

    static String getString(String key)
    {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] arguments)
    {
        return loader.format(key, arguments);
    }

    static String formatWithOneArg(String key, Object argument)
    {
        return loader.format(key, argument);
    }

    static String formatWithTwoArgs(String key, Object argument1, Object argument2)
    {
        return loader.format(key, argument1, argument2);
    }

    static String formatWithThreeArgs(
        String key,
        Object argument1,
        Object argument2,
        Object argument3)
    {
        return loader.format(key, argument1, argument2, argument3);
    }

    static String formatWithFourArgs(
        String key,
        Object argument1,
        Object argument2,
        Object argument3,
        Object argument4)
    {
        return loader.format(key, argument1, argument2, argument3, argument4);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // An unknown class name is turned into NoClassDefFoundError, an unchecked error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
