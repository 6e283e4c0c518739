/*
 * Gives the package static access to its message strings through one NdStringsLoader, which the
 * static initializer builds from the NdStrings class itself. getString looks up a key, and the
 * format methods pass one to four arguments, or an array, to the loader's format.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{

    static String getString(String s)
    {
        return STRINGS.get(s);
    }

    static String formatArray(String s, Object args[])
    {
        return STRINGS.format(s, args);
    }

    static String formatWith1(String s, Object obj)
    {
        return STRINGS.format(s, obj);
    }

    static String formatWith2(String s, Object obj, Object obj1)
    {
        return STRINGS.format(s, obj, obj1);
    }

    static String formatWith3(String s, Object obj, Object obj1, Object obj2)
    {
        return STRINGS.format(s, obj, obj1, obj2);
    }

    static String formatWith4(String s, Object obj, Object obj1, Object obj2, Object obj3)
    {
        return STRINGS.format(s, obj, obj1, obj2, obj3);
    }

    private static NdStringsLoader STRINGS;
    static Class stringsClass;

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static 
    {
        // The loader is created when the class is initialized, before any static method can run,
        // so every method can use STRINGS without a null check.
        STRINGS = new NdStringsLoader(stringsClass != null ? stringsClass : (stringsClass = loadClass("com.quarilix.template.metaphor.scoremodel.NdStrings")));
    }
}
