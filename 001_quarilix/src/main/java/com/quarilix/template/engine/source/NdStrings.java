/*
 * Looks up localized strings for this package: each static method forwards a key, plus zero to
 * four arguments or an array, to one shared loader built from this class.
 */
package com.quarilix.template.engine.source;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up and formats the localized strings of this package.
 *
 */
class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(
        NdStrings.stringsClass == null ?
        (NdStrings.stringsClass = loadClass("com.quarilix.template.engine.source.NdStrings")) :
        NdStrings.stringsClass);
    static Class stringsClass;


    static String get (String key)  {
        return loader.get(key);
    }

    /*
     * Internal methods which act as a proxy to the real message formatting class.
     *
     * Do not access directly.
     */

    static String formatArray (String key, Object[] objs) {
        return loader.format(key, objs);
    }

    static String formatOne (String key, Object one) {
        return loader.format(key, one);
    }

    static String formatTwo (String key, Object one, Object two) {
        return loader.format(key, one, two);
    }

    static String formatThree (String key, Object one, Object two, Object three) {
        return loader.format(key, one, two, three);
    }

    static String formatFour (String key, Object one, Object two, Object three, Object four) {
        return loader.format(key, one, two, three, four);
    }

    /**
     * Rethrows as NoClassDefFoundError so the lookup can run inside a static field initializer
     * without checked exceptions.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }


}
