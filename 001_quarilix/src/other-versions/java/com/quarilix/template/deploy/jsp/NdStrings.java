/*
 * Looks up messages by key for the JSP package, including the "RequestIsNull" text that the JSP
 * request handler puts in its exceptions. One static NdStringsLoader, built from this class's
 * Class object, answers every getString and formatString call.
 */
package com.quarilix.template.deploy.jsp;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * This is initialized before ndStringsClass is declared, so that field reads as null here, and
     * the ternary fills it by loading this class by name.
     */
    private static NdStringsLoader stringsLoader = 
        new NdStringsLoader(
            NdStrings.ndStringsClass == null
            ? NdStrings.ndStringsClass = loadClass("com.quarilix.template.deploy.jsp.NdStrings")
            : NdStrings.ndStringsClass
        );

    /**
     * An initializer here would overwrite the value assigned above, so it has none.
     */
    static Class ndStringsClass;
    
    static String getString(String key) {
        return stringsLoader.get(key);
    }
    
    static String formatString(String key, Object[] arguments) {
        return stringsLoader.format(key, arguments);
    }
    
    static String formatString(String key, Object firstArgument) {
        return stringsLoader.format(key, firstArgument);
    }
    
    static String formatString(String key, Object firstArgument, Object secondArgument) {
        return stringsLoader.format(key, firstArgument, secondArgument);
    }
    
    static String formatString(
        String key, 
        Object firstArgument, 
        Object secondArgument, 
        Object thirdArgument) {
        return stringsLoader.format(
            key, 
            firstArgument, 
            secondArgument, 
            thirdArgument);
    }

    static String formatString(
        String key, 
        Object firstArgument, 
        Object secondArgument, 
        Object thirdArgument, 
        Object fourthArgument) {
        return stringsLoader.format(
            key, 
            firstArgument, 
            secondArgument, 
            thirdArgument, 
            fourthArgument);
    }
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // The unchecked error lets the static initializer use this method without catching
            // exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
