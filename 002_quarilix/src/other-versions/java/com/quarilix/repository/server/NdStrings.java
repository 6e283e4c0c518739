/*
 * Package-private helper that looks up display strings and formatted messages by key through a
 * single NdStringsLoader built in its static initializer. The get and formatX methods only pass
 * the key and a fixed number of arguments to that loader.
 */
package com.quarilix.repository.server;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{

    private static NdStringsLoader loader;
    /**
     * Caches this class's Class object; the static initializer fills it on first use.
     */
    static Class ndStringsClass;

    static String get(String key)
    {
            return loader.get(key);
    }

    static String formatArray(String key, Object args[])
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
        return loader.format(key, arg1, arg2,arg3);
    }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg1, arg2,arg3, arg4);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so that it
     * can be called from the static initializer.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Runs once when the class is first used, before any get or format call, so loader is never
     * null in those methods unless this initializer fails.
     */
    static 
    {
        loader = new NdStringsLoader(ndStringsClass != null ? ndStringsClass : (ndStringsClass = classForName("com.quarilix.repository.server.NdStrings")));
    }
}
