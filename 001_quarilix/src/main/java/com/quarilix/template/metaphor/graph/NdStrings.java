/*
 * Static facade over one NdStringsLoader created for this class. getString and the format helpers
 * forward a key, plus zero to four arguments or an Object array, to the loader.
 */
package com.quarilix.template.metaphor.graph;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    /**
     * Runs before ndStringsClass is otherwise set; that field has no initializer and is still
     * null, so loadClass resolves the class by name and caches it there.
     */
    private static NdStringsLoader loader = new NdStringsLoader(
        NdStrings.ndStringsClass != null
        ? NdStrings.ndStringsClass
        : (NdStrings.ndStringsClass = loadClass(
            "com.quarilix.template.metaphor.graph.NdStrings")));

    static String getString(
        String arg0)
    {
        return loader.get(arg0);
    }

    static String formatArgs(
        String arg0, Object[] arg1)
    {
        return loader.format(arg0, arg1);
    }

    static String formatOne(
        String arg0, Object arg1)
    {
        return loader.format(arg0, arg1);
    }

    static String formatTwo(
        String arg0, Object arg1,
        Object arg2)
    {
        return loader.format(arg0, arg1, arg2);
    }

    static String formatThree(
        String arg0, Object arg1,
        Object arg2, Object arg3)
    {
        return loader.format(arg0, arg1, arg2, arg3);
    }

    static String formatFour(
        String arg0, Object arg1,
        Object arg2, Object arg3,
        Object arg4)
    {
        return loader.format(arg0, arg1, arg2, arg3, arg4);
    }

    static Class ndStringsClass;

    /**
     * Rethrows a missing class as NoClassDefFoundError, an Error, which aborts initialization of
     * NdStrings.
     */
    static Class loadClass(
        String arg0)
    {
        try
        {
            return Class.forName(arg0);
        }
        catch (ClassNotFoundException arg1 )
        {
            throw new NoClassDefFoundError(arg1.getMessage());
        }
    }
}
