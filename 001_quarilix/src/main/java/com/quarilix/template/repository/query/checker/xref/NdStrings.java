/*
 * Serves this package's localized messages through one shared NdStringsLoader built from this
 * class. Each method passes a key, with zero to four arguments or an argument array, straight to
 * the loader's get or format.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.util.NdStringsLoader;

/**
 * Gives access to the localized strings of this package.
 */
class NdStrings {

    /**
     * Runs during class initialization while cachedClass is still null, so loadClass resolves this
     * class and stores it in cachedClass before the loader is built.
     */
    private static NdStringsLoader loader = 
        new NdStringsLoader(
            NdStrings.cachedClass != null ? NdStrings.cachedClass : 
                (cachedClass = loadClass("com.quarilix.template.repository.query.checker.xref.NdStrings")));
    
    static String lookupString(String key) { return loader.get(key); }

    static String formatWithArgs(String key, Object args[]) { 
        return loader.format(key, args); 
    }

    static String formatWithArg(String key, Object arg) { 
        return loader.format(key, arg); 
    }

    static String formatWithTwoArgs(String key, Object arg, Object arg2) { 
        return loader.format(key, arg, arg2); 
    }

    static String formatWithThreeArgs(String key, 
        Object arg, Object arg2, Object arg3) { 
    
        return loader.format(key, arg, arg2, arg3);
    }

    static String formatWithFourArgs(String key, 
        Object arg, Object arg2, Object arg3, Object arg4) { 
    
        return loader.format(key, arg, arg2, arg3, arg4);
    }

    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Has no initializer, so the value stored while building loader is not overwritten afterward.
     */
    static Class cachedClass;
}
