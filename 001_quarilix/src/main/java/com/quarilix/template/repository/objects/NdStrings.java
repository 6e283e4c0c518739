/*
 * A static pass-through to one shared string loader. It looks up message text by key and formats
 * it with one to four arguments or an array.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.util.NdStringsLoader;

/**
 * Static wrapper for NdStringsLoader.
 *
 */

class NdStrings {

    /**
     * Created once when the class loads and shared by every method below.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String aKey) {
        return loader.get(aKey);
    }

    /**
     * The array form covers argument counts that the fixed-arity helpers do not.
     */
    static String formatArray(String aKey, Object[] args) {
        return loader.format(aKey, args);
    }

    static String formatOne(String aKey, Object arg0) {
        return loader.format(aKey, arg0);
    }

    static String formatTwo(String aKey, Object arg0, Object arg1) {
        return loader.format(aKey, arg0, arg1);
    }

    static String formatThree(String aKey, Object arg0, Object arg1, Object arg2) {
        return loader.format(aKey, arg0, arg1, arg2);
    }

    static String formatFour(String aKey, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(aKey, arg0, arg1, arg2, arg3);
    }
}
