/*
 * Returns message text for this package by key, either as stored or formatted with one to four
 * arguments or with an array. Every method hands the key to a single shared NdStringsLoader bound
 * to NdStrings.class.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    static String getString (String key)
    {
        return (loader.get (key));
    }
    
    static String formatArray (String key, Object [] args)
    {
        return (loader.format (key, args));
    }
    
    static String format1 (String key, Object arg1)
    {
        return (loader.format (key, arg1));
    }
    
    static String format2 (String key, Object arg1, Object arg2)
    {
        return (loader.format (key, arg1, arg2));
    }
    
    static String format3 (String key, Object arg1, Object arg2, Object arg3)
    {
        return (loader.format (key, arg1, arg2, arg3));
    }
    
    static String format4 (String key, Object arg1, Object arg2, Object arg3,
        Object arg4)
    {
        return (loader.format (key, arg1, arg2, arg3, arg4));
    }
    
    /**
     * formatOne through formatFour make the same loader calls as format1 through format4.
     */
    static String formatOne (String key, Object arg1)
    {
        return (loader.format (key, arg1));
    }
    
    static String formatTwo (String key, Object arg1, Object arg2)
    {
        return (loader.format (key, arg1, arg2));
    }
    
    static String formatThree (String key, Object arg1, Object arg2, Object arg3)
    {
        return (loader.format (key, arg1, arg2, arg3));
    }
    
    static String formatFour (String key, Object arg1, Object arg2, Object arg3,
        Object arg4)
    {
        return (loader.format (key, arg1, arg2, arg3, arg4));
    }
    
    /**
     * Created once when the class initialises and shared by every caller in the package.
     */
    private static NdStringsLoader loader = new NdStringsLoader (NdStrings.class);
}
