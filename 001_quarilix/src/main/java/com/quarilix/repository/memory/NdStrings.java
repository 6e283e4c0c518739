/*
 * Gives package-private access to this package's text resources through one NdStringsLoader bound
 * to this class. Each method passes its key, and any arguments, straight to the loader. The
 * numbered variants differ only in how many arguments they pass.
 */
package com.quarilix.repository.memory;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{

    /**
     * Created once when the class loads and shared by every method.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /*
     * Following methods are for using resources in this package.
     */

    static String lookup(String key)
    {
        return loader.get(key);
    }

    static String formatArgs(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object arg1)
    {
        return loader.format(key, arg1);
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
}
