package com.quarilix.verifier.dfa;

import com.quarilix.util.NdStringsLoader;

/** Messages used in this package */
public class NdStrings {

    /** Strings loader helper */
    private static NdStringsLoader loader =
    new NdStringsLoader(
      NdStrings.ndStringsClass == null ?
      (ndStringsClass =
        classForName("com.quarilix.verifier.dfa.NdStrings")) :
      NdStrings.ndStringsClass);
    /**
     * Get string with given name.
     *
     * @param name string key
     *
     * @return string value
     */
    static String getString(String name) {
        // A key the loader does not hold is handled by NdStringsLoader, not here.
        return loader.get(name);
    }

    /**
     * Get formatted string value.
     *
     * @param name   string name
     * @param params an array containing objects
     *
     * @return formatted string
     */
    static String formatWithArray(String name, Object[] params) {
        return loader.format(name, params);
    }

    /**
     * Get formatted string value with one parameter.
     *
     * @param name   string name
     * @param param  single parameter
     *
     * @return formatted string
     */
    static String formatWithArg(String name, Object param) {
        return loader.format(name, param);
    }

    /**
     * Get formatted string value with two parameters.
     *
     * @param name   string name
     * @param param1 parameter 1
     * @param param2 parameter 2
     *
     * @return formatted string
     */
    static String formatWithTwoArgs(String name, Object param1, Object param2) {
        return loader.format(name, param1, param2);
    }

    /**
     * Get formatted string value with three parameters.
     *
     * @param name   string name
     * @param param1 parameter 1
     * @param param2 parameter 2
     * @param param3 parameter 3
     *
     * @return formatted string
     */
    static String formatWithThreeArgs(
        String name, Object param1, Object param2, Object param3) {
        return loader.format(name, param1, param2, param3);
    }

    /**
     * Get formatted string value with parameters given.
     *
     * @param name   string name
     * @param param1 parameter 1
     * @param param2 parameter 2
     * @param param3 parameter 3
     * @param param4 parameter 4
     *
     * @return formatted string
     */
    static String formatWithFourArgs(
      String name, Object param1, Object param2, Object param3, Object param4) {
        return loader.format(name, param1, param2, param3, param4);
    }

    /**
     * This converts the checked ClassNotFoundException into an unchecked error, so the method can
     * be called from a static field initializer.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // Only the exception message is kept, and the cause is not attached.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * This field has no initializer. Static initializers run in textual order, so the loader's
     * runs first, finds null, and stores the resolved class here. An explicit initializer would
     * run afterwards and reset it.
     */
    static Class ndStringsClass;
}
