/*
 * Gives the admin package static access to its localized messages through a single NdStringsLoader
 * bound to this class. getString returns the message for a key, and each formatString overload
 * passes the key and its arguments to the loader for formatting.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    static String getString(String key)
    {
        return loader.get(key);
    }

    /**********************************************************************
     * Retrieves a message from the string bundle of the current class, 
     * formats it with the given arguments and returns the result.
     **********************************************************************/
    static String formatString(String key, Object[] args)
    {
        return loader.format(key, args);
    }

    static String formatString(String key, Object arg0)
    {
        return loader.format(key, arg0);
    }

    static String formatString(String key, Object arg0, Object arg1)
    {
        return loader.format(key, arg0, arg1);
    }

    static String formatString(String key, Object arg0, Object arg1,
        Object arg2)
    {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String formatString(String key, Object arg0, Object arg1,
        Object arg2, Object arg3)
    {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }

    /**
     * ndStringsClass is still null when this initializer runs, so the class is looked up by name
     * once and stored there before the loader is built.
     */
    private static NdStringsLoader loader = new NdStringsLoader(
        (NdStrings.ndStringsClass == null) ?
            NdStrings.ndStringsClass = NdStrings.classForName(
                "com.quarilix.template.repository.admin.NdStrings") :
            NdStrings.ndStringsClass);

    // Cached class object used to create the strings loader
    static Class ndStringsClass;
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            // A missing class surfaces as NoClassDefFoundError, carrying the original exception's
            // message.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
