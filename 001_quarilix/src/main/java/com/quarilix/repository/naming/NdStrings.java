package com.quarilix.repository.naming;

import com.quarilix.util.NdStringsLoader;

/**
 * Package-private lookup for this package's message keys, such as "NullComponent" and
 * "FailedLoadingRepositoryWorkingSetFrom".
 */
class NdStrings {
    /**
     * One loader, keyed to NdStrings.class, is shared by every caller in the package and created
     * when the class is initialized.
     */
    private static NdStringsLoader stringsLoader =
            new NdStringsLoader(NdStrings.class);

    /**
     * Returns the string for the given key.
     *
     * @param key the key to find the String for
     * @return the string to return
     */
    static String getString(String key) {
        return stringsLoader.get(key);
    }

    /**
     * Returns the string for the given key formatted with arguments.
     *
     * @param key the key to find the String for
     * @param args the array of arguments to use
     * @return the string to return
     */
    static String formatWithArgArray(String key, Object[] args) {
        // Takes the arguments as an array; the fixed-arity forms below pass theirs straight to the
        // same loader.
        return stringsLoader.format(key, args);
    }

    /**
     * Returns the string for the given key formatted with one argument.
     *
     * @param key the key to find the String for
     * @param arg the argument to use
     * @return the string to return
     */
    static String formatOneArg(String key, Object arg) {
        return stringsLoader.format(key, arg);
    }

    /**
     * Returns the string for the given key formatted with two arguments.
     *
     * @param key the key to find the String for
     * @param arg1 the argument to use
     * @param arg2 the argument to use
     * @return the string to return
     */
    static String formatTwoArgs(String key, Object arg1, Object arg2) {
        return stringsLoader.format(key, arg1, arg2);
    }

    /**
     * Returns the string for the given key formatted with three arguments.
     *
     * @param key the key to find the String for
     * @param arg1 the argument to use
     * @param arg2 the argument to use
     * @param arg3 the argument to use
     * @return the string to return
     */
    static String formatThreeArgs(String key, Object arg1, Object arg2, Object arg3) {
        return stringsLoader.format(key, arg1, arg2, arg3);
    }

    /**
     * Returns the string for the given key formatted with four arguments.
     *
     * @param key the key to find the String for
     * @param arg1 the argument to use
     * @param arg2 the argument to use
     * @param arg3 the argument to use
     * @param arg4 the argument to use
     * @return the string to return
     */
    static String formatFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return stringsLoader.format(key, arg1, arg2, arg3, arg4);
    }
}
