/*
 * Gives this package static access to text looked up by key; each method passes the key, and any
 * format arguments, to one shared loader bound to this class and returns what it gives.
 */
package com.quarilix.template.repository.test;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * Created once, when the class loads, and read by every method.
     */
    private static NdStringsLoader sm_loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return sm_loader.get(key);
    }

    /**
     * Takes any number of arguments as an array, while the methods below fix the count at one to
     * four.
     */
    static String getFormattedArray(String key, Object[] args) {
        return sm_loader.format(key, args);
    }

    static String getFormattedOne(String key, Object arg0) {
        return sm_loader.format(key, arg0);
    }

    static String getFormattedTwo(String key, Object arg0, Object arg1) {
        return sm_loader.format(key, arg0, arg1);
    }

    static String getFormattedThree(String key, Object arg0, Object arg1, Object arg2) {
        return sm_loader.format(key, arg0, arg1, arg2);
    }

    static String getFormattedFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return sm_loader.format(key, arg0, arg1, arg2, arg3);
    }
}
