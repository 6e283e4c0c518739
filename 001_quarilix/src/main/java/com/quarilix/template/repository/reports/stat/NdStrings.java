/*
 * Static helpers that pass message lookups and formatting to one NdStringsLoader built for this
 * class, so code in this package gets localized text by key. Each method hands its key and
 * arguments straight to the loader's get or format overload. The fixed variants take one to four
 * arguments, and the array variant takes any number.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides access to properties file based localization of messages
 * for the current class.
 */
public class NdStrings
{
    /**
     * This is set up once when the class loads and is shared by all the static methods, so callers
     * need no setup first.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

         
    /**
     * @see NdStringsLoader#get
     */
    static String getMessage(String messageKey)
    {
        // The report generators here use this for plain keyed text, such as the cancel message and
        // the entity type labels in cross references.
        return loader.get(messageKey);
    }

    /**
     * @see NdStringsLoader#format
     */
    static String formatMessageArray(String messageKey, Object[] args)
    {
        return loader.format(messageKey, args);
    }

    /**
     * @see NdStringsLoader#format
     */
    static String formatMessage1(String messageKey, Object arg1)
    {
        return loader.format(messageKey, arg1);
    }

    /**
     * @see NdStringsLoader#format
     */
    static String formatMessage2(String messageKey, Object arg1, Object arg2)
    {
        return loader.format(messageKey, arg1, arg2);
    }

    /**
     * @see NdStringsLoader#format
     */ 
    static String formatMessage3(String messageKey, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(messageKey, arg1, arg2, arg3);
    }

    /**
     * @see NdStringsLoader#format
     */
    static String formatMessage4(String messageKey, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(messageKey, arg1, arg2, arg3, arg4);
    }
    
}
