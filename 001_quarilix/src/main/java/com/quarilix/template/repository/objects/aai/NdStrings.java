/*
 * Static access point for message strings. A loader, built once in the static initializer from
 * this class's Class object, serves lookups and formatting with one to four arguments or an
 * argument array.
 */
package com.quarilix.template.repository.objects.aai;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    private static NdStringsLoader loader;

    static String lookup(String s)
    {
        return loader.get(s);
    }

    static String formatArgs(String s, Object aobj[])
    {
        return loader.format(s, aobj);
    }

    static String formatOne(String s, Object obj)
    {
        return loader.format(s, obj);
    }

    static String formatTwo(String s, Object obj, Object obj1)
    {
        return loader.format(s, obj, obj1);
    }

    static String formatThree(String s, Object obj, Object obj1, Object obj2)
    {
        return loader.format(s, obj, obj1, obj2);
    }

    static String formatFour(String s, Object obj, Object obj1, Object obj2, Object obj3)
    {
        return loader.format(s, obj, obj1, obj2, obj3);
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError with the same
     * message, so the static initializer needs no try block.
     */
    static Class loadClass(String s)
    {
        Class cls;
        try
        {
            cls = Class.forName(s);
        }
        catch(ClassNotFoundException ce)
        {
            throw new NoClassDefFoundError(ce.getMessage());
        }
        return cls;
    }

    static Class simClass;
    /**
     * simClass is still null when this runs, so the class is loaded by name and stored in simClass
     * before the loader is built.
     */
    static
    {
        loader = new NdStringsLoader(
            (simClass == null) ? simClass = loadClass("com.quarilix.template.repository.objects.aai.NdStrings") : simClass
        );
    }
}
