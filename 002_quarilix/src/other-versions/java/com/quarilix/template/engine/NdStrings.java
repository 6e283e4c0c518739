package com.quarilix.template.engine;

import com.quarilix.util.NdStringsLoader;

/**
 * The string holder class.
 */
class NdStrings {

    /**
     * The string loader.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader(NdStrings.cachedClass != null ?
                            NdStrings.cachedClass :
                            (cachedClass = classForName("com.quarilix.template.engine.NdStrings")));

    /**
     * The class used by the static class loader.
     */
    static Class cachedClass;

    /**
     * Returns the localized string for the given key.
     * @param key the key for the string.
     */
    static String getString(String key) {
        // The loader is built once, when this class initializes. cachedClass is declared later and
        // is still null at that point, so the class lookup always runs and fills it.
        return loader.get(key);
    }

    /**
     * Returns the localized string for the given key with the result
     * of toString() method applied to every element of the array
     * substituted for the corresponding placeholders in the string.
     * @param key the key for the string.
     * @param values the values to apply.
     */
    static String formatArray(String key, Object[] values) {
        // Element i of values fills placeholder {i}.
        return loader.format(key, values);
    }

    /**
     * Returns the localized string for the given key with the result
     * of toString() method applied to the given object substituted
     * for the {0} placeholder in the string.
     * @param key the key for the string.
     * @param v0 the value to apply.
     */
    static String formatOne(String key, Object v0) {
        return loader.format(key, v0);
    }

    /**
     * Returns the localized string for the given key with the result
     * of toString() methods applied to the given objects substituted
     * for the {0} and {1} placeholders in the string.
     * @param key the key for the string.
     * @param v0 the first value to apply.
     * @param v1 the second value to apply.
     */
    static String formatTwo(String key, Object v0, Object v1) {
        return loader.format(key, v0, v1);
    }

    /**
     * Returns the localized string for the given key with the result
     * of toString() methods applied to the given objects substituted
     * for the {0}, {1} and {2} placeholders in the string.
     * @param key the key for the string.
     * @param v0 the first value to apply.
     * @param v1 the second value to apply.
     * @param v2 the third value to apply.
     */
    static String formatThree(String key, Object v0, Object v1, Object v2) {
        return loader.format(key, v0, v1, v2);
    }

    /**
     * Returns the localized string for the given key with the result
     * of toString() methods applied to the given objects substituted
     * for the {0}, {1}, {2} and {3} placeholders in the string.
     * @param key the key for the string.
     * @param v0 the first value to apply.
     * @param v1 the second value to apply.
     * @param v2 the third value to apply.
     * @param v3 the fourth value to apply.
     */
    static String formatFour(String key, Object v0, Object v1, Object v2, Object v3) {
        return loader.format(key, v0, v1, v2, v3);
    }

    /**
     * Returns the class object associated with the class with the given string name.
     * @param className the string name of the class.
     */
    static Class classForName(String className) {
        try {
            // This runs from this class's own static initializer. The class is already being
            // initialized by this thread, so forName returns it without starting initialization
            // again.
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A static field initializer cannot throw a checked exception, so the lookup failure
            // is turned into an Error, which also stops initialization of this class.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
