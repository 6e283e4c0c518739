/*
 * Gives the package static, key-based access to resource strings. A static initializer resolves
 * this class by name and builds one NdStringsLoader from it. getString does a plain lookup through
 * that loader, and the formatWith variants pass a key plus an array or one to four arguments to
 * it.
 */
package com.quarilix.template.deploy;

import com.quarilix.util.NdStringsLoader;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedError;

/**
 * This class provides convenient access to string resources. 
 */
public  class NdStrings
{
    private static NdStringsLoader loader;
    static Class ownClass;
    static
    {
        try
        {
            ownClass = Class.forName("com.quarilix.template.deploy.NdStrings");
        }
        catch (ClassNotFoundException e)
        {
            if( NdSystemProperties.isDebugModeEnabled() )
            {
                e.printStackTrace();
            }
            // A failed lookup is rethrown wrapped in NdWrappedError, so the class fails to
            // initialize rather than run with no loader; the stack trace is printed first only in
            // debug mode.
            throw new NdWrappedError(e);
        }
        loader = new NdStringsLoader( ownClass );
    }

    static String getString(String key)
    {
        return loader.get(key);
    }
  
    static String formatWithArray(String key, Object [] args)
    {
        return loader.format(key, args);
    }
    
    static String formatWithOne(String key, Object arg)
    {
        return loader.format(key, arg);
    }
    
    static String formatWithTwo(String key, Object arg, Object arg1)
    {
        return loader.format(key, arg, arg1);
    }
    
    static String formatWithThree(String key, Object arg, Object arg1, Object arg2)
    {
        return loader.format(key, arg, arg1, arg2);
    }
    
    static String formatWithFour(String key, Object arg, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(key, arg, arg1, arg2, arg3);
    }
}
