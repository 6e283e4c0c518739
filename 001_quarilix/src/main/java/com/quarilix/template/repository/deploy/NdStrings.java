/*
 * Looks up message text by key through a single loader shared by every caller, and fills one to
 * four arguments, or an array of them, into the found pattern; the extractor utilities and string
 * evaluator use it for exception messages.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * Created once when the class is loaded, and given this class.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object a1) {
        return loader.format(key, a1);
    }

    static String formatTwo(String key, Object a1, Object a2) {
        return loader.format(key, a1, a2);
    }

    static String formatThree(String key, Object a1, Object a2, Object a3) {
        return loader.format(key, a1, a2, a3);
    }

    static String formatFour(String key, Object a1, Object a2, Object a3,
                             Object a4) {
        return loader.format(key, a1, a2, a3, a4);
    }
}
