package com.quarilix.template.metaphor.binding;

import com.quarilix.util.NdStringsLoader;

/**
 * Externalized strings for the binding package.
 */
public class NdStrings
{
    private static NdStringsLoader loader;
    static Class ndStringsClass;

    /**
     * The class object is resolved by name before the loader is built, so the loader is always
     * tied to this class. A failed lookup surfaces as NoClassDefFoundError while this class
     * initializes.
     */
    static
    {
        if(ndStringsClass == null)
        {
            ndStringsClass = loadClass("com.quarilix.template.metaphor.binding.NdStrings");
        }

        loader = new NdStringsLoader(ndStringsClass);
    }

    /**
     * All accessors delegate to the one loader created in the static block. The formatWith
     * variants differ only in how many arguments they pass on.
     */
    static String get(String key)
    {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] arguments)
    {
        return loader.format(key, arguments);
    }

    static String formatWithOne(String key, Object argument)
    {
        return loader.format(key, argument);
    }

    static String formatWithTwo(String key, Object arg1, Object arg2)
    {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThree(String key, Object arg1, Object arg2, Object arg3)
    {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFour
            (String key, Object arg1, Object arg2, Object arg3, Object arg4)
    {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Load a class, throwing NoClassDefFoundError if it does not exist. The checked
     * ClassNotFoundException is wrapped in a NoClassDefFoundError.
     *
     * @param className name of the class to load
     * @return loaded class
     */
    static Class loadClass(String className)
    {
        Class loadedClass;

        try
        {
            // Class.forName also initializes the named class. For this class, that is already in
            // progress when the static block calls it.
            loadedClass = Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            // A required class is missing.
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return loadedClass;
    }

}
