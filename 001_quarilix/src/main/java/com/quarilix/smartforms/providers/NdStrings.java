/*
 * Looks up message text by key and formats messages with one to four arguments or an array of
 * them. Each call goes to one shared NdStringsLoader that is built when the class is initialised.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.util.NdStringsLoader;

/**
 *  Messages and String formatting utilities.
 */
public class NdStrings
{

    static String getString(String messageKey)
    {
        return resources.get(messageKey);
    }
    static String formatMessage(String messageKey, Object[] args)
    {
        return resources.format(messageKey, args);
    }
    static String formatMessage(String messageKey, Object arg0)
    {
        return resources.format(messageKey, arg0);
    }
    static String formatMessage(String messageKey, Object arg0, Object arg1)
    {
        return resources.format(messageKey, arg0, arg1);
    }
    static String formatMessage(String messageKey, Object arg0, Object arg1, Object arg2)
    {
        return resources.format(messageKey, arg0, arg1, arg2);
    }
    static String formatMessage(String messageKey, Object arg0, Object arg1, 
                                Object arg2, Object arg3)
    {
        return resources.format(messageKey, arg0, arg1, arg2, arg3);
    }
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception)
        {
            // Turns the checked exception into an error, so the static field initializer below
            // needs no try block.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
    /**
     * Static fields initialise in text order, so stringsClass is still null here. classForName
     * therefore runs and stores this class in it before the loader is built.
     */
    private static NdStringsLoader resources =
        new NdStringsLoader(NdStrings.stringsClass != null ? NdStrings.stringsClass
                              : (NdStrings.stringsClass = NdStrings.classForName("com.quarilix.smartforms.providers.NdStrings")) );
    static Class stringsClass;
}
