/*
 * Package-private access point for this package's localized text: every method hands its key, and
 * any values, to one shared NdStringsLoader built for this class.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.util.NdStringsLoader;

/**
 * Template Provider Library strings.
 */
class NdStrings {
    
    /**
     * Created once at class initialization, which the static getText calls in other classes of
     * this package trigger.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
    
    /**
     * Gets the text for the given key.
     * @param key
     *    The key.
     */
    static String getText(String key)
    {
        return loader.get(key);
    }
    
    static String formatWithArray(String key, Object[] values) {
        return loader.format(key, values);
    }

    /**
     * The fixed-arity helpers differ only in how many values reach loader.format; formatWithArray
     * passes a caller-built array instead.
     */
    static String formatWithOne(String key, Object value) {
        return loader.format(key, value);
    }

    static String formatWithTwo(String key, Object value1, Object value2) {
        return loader.format(key, value1, value2);
    }

    static String formatWithThree(String key, Object value1, Object value2, Object value3) {
        return loader.format(key, value1, value2, value3);
    }


    static String formatWithFour(String key, Object value1, Object value2, Object value3, Object value4) {
        return loader.format(key, value1, value2, value3, value4);
    }

}
