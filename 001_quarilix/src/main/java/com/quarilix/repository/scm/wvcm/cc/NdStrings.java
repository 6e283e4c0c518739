/*
 * Package-private facade over one static NdStringsLoader bound to this class, returning localized
 * text by key or formatting it with one to four arguments or an array; get and getMessage both
 * return loader.get for the key.
 */
package com.quarilix.repository.scm.wvcm.cc;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * Created once when the class is initialized and shared by every static method here.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String name) {
        return NdStrings.loader.get(name);
    }

    static String formatArray(String name, Object[] args) {
        return NdStrings.loader.format(name, args);
    }

    static String formatOne(String name, Object arg) {
        return NdStrings.loader.format(name, arg);
    }

    static String formatTwo(String name, Object arg1, Object arg2) {
        return NdStrings.loader.format(name, arg1, arg2);
    }

    static String formatThree(String name, Object arg1, Object arg2, Object arg3) {
        return NdStrings.loader.format(name, arg1, arg2, arg3);
    }

    static String formatFour(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
        return NdStrings.loader.format(name, arg1, arg2, arg3, arg4);
    }

    static String getMessage(String key) {
        return loader.get(key);
    }
}
