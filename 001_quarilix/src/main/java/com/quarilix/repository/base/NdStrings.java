package com.quarilix.repository.base;

import com.quarilix.util.NdStringsLoader;

/**
 * Miscellaneous string utilities.
 */
class NdStrings {

    /**
     * Get a string from a string key.
     *
     * @param key The string key.
     * @return The string matching the given key.
     */
    static String get(String key) {
        // All lookups go through the single shared loader; the key is passed unchanged.
        return loader.get(key);
    }

    /**
     * Get a string from a string key and an array of arguments.
     *
     * @param key  The string key.
     * @param args Array of arguments.
     * @return The string matching the given key.
     */
    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    /**
     * Get a string from a string key and one argument.
     *
     * @param key The string key.
     * @param arg The argument.
     * @return The string matching the given key.
     */
    static String formatWithArg(String key, Object arg) {
        return loader.format(key, arg);
    }

    /**
     * Get a string from a string key and two arguments.
     *
     * @param key  The string key.
     * @param arg1 First argument
     * @param arg2 Second argument
     * @return The string matching the given key.
     */
    static String formatWithTwoArgs(String key, Object arg1, Object arg2) {
        // Arguments reach the loader in the order given. NdRepositoryNotSupportedException passes
        // the method name first and the class name second.
        return loader.format(key, arg1, arg2);
    }

    /**
     * Get a string from a string key and three arguments.
     *
     * @param key  The string key.
     * @param arg1 First argument
     * @param arg2 Second argument
     * @param arg3 Third argument
     * @return The string matching the given key.
     */
    static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    /**
     * Get a string from a string key and four arguments.
     *
     * @param key  The string key.
     * @param arg1 First argument
     * @param arg2 Second argument
     * @param arg3 Third argument
     * @param arg4 Fourth argument
     * @return The string matching the given key.
     */
    static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }

    /**
     * Created once when the class loads, from NdStrings.class, so every lookup resolves against
     * resources tied to this class.
     */
    static private NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }
}
