/*
 * Resolves named message strings and fills in their arguments, passing each call to one static
 * loader built from this class.
 */
package com.quarilix.template.engine.resource;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    /**
     * Created once at class initialization and shared by every method below.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader(NdStrings.class);

    static String getString(String name)
    {
        return loader.get(name);
    }

    /**
     * Takes the arguments as an array, so any count can be passed, unlike the fixed-arity methods
     * below.
     */
    static String formatWithArray(String name, Object[] args)
    {
        return loader.format(name, args);
    }

    static String formatWithOneArg(String name, Object arg)
    {
        return loader.format(name, arg);
    }

    static String formatWithTwoArgs(String name, Object arg1, Object arg2)
    {
        return loader.format(name, arg1, arg2);
    }

    static String formatWithThreeArgs(String name, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(name, arg1, arg2, arg3);
    }

    static String formatWithFourArgs(String name, Object arg1, Object arg2, Object arg3,
                                     Object arg4)
    {
        return loader.format(name, arg1, arg2, arg3, arg4);
    }

    /**
     * Makes the same loader call as formatWithOneArg, with the name and one argument.
     */
    static String formatMessage(String name, Object arg)
    {
        return loader.format(name, arg);
    }
}
