/*
 * Static helpers that pass key lookups and message formatting for this package to a shared strings
 * loader created for this class.
 */
package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * One loader for the class, built when NdStrings is first loaded.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);


    static String getString(String key) {
        return loader.get(key);
    }

    /**
     * The overloads differ only in argument count, each passing its arguments through to the
     * matching loader format call.
     */
    static String formatString(String pattern, Object[] arguments) {
        return loader.format(pattern, arguments);
    }

    static String formatString(String pattern, Object argument) {
        return loader.format(pattern, argument);
    }

    static String formatString(String pattern, Object argument1, Object argument2) {
        return loader.format(pattern, argument1, argument2);
    }

    static String formatString(String pattern, Object argument1, Object argument2, Object argument3) {
        return loader.format(pattern, argument1, argument2, argument3);
    }

    static String formatString(String pattern, Object argument1, Object argument2, Object argument3, Object argument4) {
        return loader.format(pattern, argument1, argument2, argument3, argument4);
    }
}
