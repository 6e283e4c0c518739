package com.quarilix.template.engine.source;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up this package's messages by key, for example "CannotLocateSource" and "CircularLoading",
 * through NdStringsLoader.
 */
class NdStrings {
    static Class stringsClass;
    /**
     * stringsClass is still null when this initializer runs, so the class is always resolved by
     * name here. A failure surfaces as NoClassDefFoundError during class initialization.
     */
    static private NdStringsLoader loader = new NdStringsLoader(stringsClass != null ? stringsClass : (stringsClass = loadClass("com.quarilix.template.engine.source.NdStrings")));
/*
 * Method to return the corresponding string for a key
 */
    static String get(String key) {
        return loader.get(key);
    }

/*
 * Method to return the corresponding string for a key that
 * has 1 or more parameters.
 */
    static String formatWithArray(String key, Object[] elements) {
        return loader.format(key, elements);
    }

/*
 * Method to return the corresponding string for a key that
 * has 1 parameter
 */
    static String formatWithOneArg(String key, Object element) {
        // For keys whose message takes exactly one parameter, such as "CircularLoading" with the
        // item path.
        return loader.format(key, element);
    }

/*
 * Method to return the corresponding string for a key that
 * has 2 parameters
 */
    static String formatWithTwoArgs(String key, Object element1, Object element2) {
        return loader.format(key, element1, element2);
    }

/**
 * Method to return the corresponding string for a key that
 * has 3 parameters.
 */
    static String formatWithThreeArgs(String key, Object element1, Object element2,
                                      Object element3) {
        return loader.format(key, element1, element2, element3);
    }

    /**
     * Method to return the corresponding string for a key that
     * has 4 parameters.
     */
    static String formatWithFourArgs(String key, Object element1, Object element2,
                                     Object element3, Object element4) {
        return loader.format(key, element1, element2, element3, element4);
    }

    /**
     * Turns a checked ClassNotFoundException into an error that keeps only the message, so it can
     * be used in a static initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
