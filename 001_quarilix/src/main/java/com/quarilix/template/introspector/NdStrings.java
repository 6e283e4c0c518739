/*
 * Static helpers that look up and format text through a single NdStringsLoader. The loader is
 * created during class initialisation from this class's own Class object, and each format method
 * forwards its pattern and arguments to the loader's matching overload.
 */
package com.quarilix.template.introspector;

import com.quarilix.util.NdStringsLoader;

/**
 * Utilities for NdStrings
 *
 */

class NdStrings
{
    static String lookup(String key)
    {
        return loader.get(key);
    }
    static String formatArray(String frmt, Object[] args)
    {
        return loader.format(frmt,args);
    }
    static String formatOne(String frmt, Object arg)
    {
        return loader.format(frmt,arg);
    }
    static String formatTwo(String frmt, Object arg1, Object arg2)
    {
        return loader.format(frmt,arg1,arg2);
    }
    static String formatThree(String frmt, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(frmt,arg1,arg2,arg3);
    }
    static String formatFour(String frmt, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(frmt,arg1,arg2,arg3,arg4);
    }
    
    /**
     * Static fields initialise in textual order, so ndStringsClass is still null here and
     * classForName always runs; the assignment then caches the result.
     */
    private static NdStringsLoader loader = 
        new NdStringsLoader(NdStrings.ndStringsClass != null 
                            ? NdStrings.ndStringsClass 
                            : (NdStrings.ndStringsClass = 
                               classForName("com.quarilix.template.introspector.NdStrings"))); 
    static Class ndStringsClass;
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            // A missing class becomes an Error, so class initialisation fails instead of leaving
            // loader null.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
