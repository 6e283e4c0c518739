/*
 * Looks up message text by key for this package, such as the "RequestIsNull" text the ASP request
 * handler puts in its exceptions, through one static NdStringsLoader built for this class. Each
 * getString and formatString call passes straight to that loader, so the formatString overloads
 * differ only in how many arguments they pass on.
 */
package com.quarilix.template.deploy.asp;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * This runs before the declaration of ndStringsClass below, so the field still holds its
     * default null here and the ternary loads the class by name and stores it.
     */
    private static NdStringsLoader stringsLoader =
            new NdStringsLoader(
                    NdStrings.ndStringsClass == null
                            ? NdStrings.ndStringsClass = loadClass("com.quarilix.template.deploy.asp.NdStrings")
                            : NdStrings.ndStringsClass
            );

    /**
     * This has no initializer, so the value stored while stringsLoader was being set up is not
     * reset afterwards.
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
        } catch (ClassNotFoundException e) {
            // The checked exception is rethrown as an unchecked error so that a static field
            // initializer can call this method without a try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
