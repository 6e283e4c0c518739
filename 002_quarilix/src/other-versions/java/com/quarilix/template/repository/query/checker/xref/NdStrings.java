/*
 * Supplies strings for this package by key through a loader bound to this class. The fixed-arity
 * helpers pass a key and one to four arguments on to the loader's format method.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * This runs before the cachedClass declaration. That field has no initializer, so the value
     * set inside the conditional keeps its value through static initialization.
     */
    private static NdStringsLoader loader = new NdStringsLoader((NdStrings.cachedClass != null) ? NdStrings.cachedClass : (NdStrings.cachedClass = loadClass("com.quarilix.template.repository.query.checker.xref.NdStrings")));
    static Class cachedClass;

    static String get(String key) {
        return loader.get(key);
    }
    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    }
    static String formatOne(String key, Object arg) {
        return loader.format(key, arg);
    }
    static String formatTwo(String key, Object arg, Object arg1) {
        return loader.format(key, arg, arg1);
    }
    static String formatThree(String key, Object arg, Object arg1, Object arg2) {
        return loader.format(key, arg, arg1, arg2);
    }
    static String formatFour(String key, Object arg, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg, arg1, arg2, arg3);
    }
    static Class loadClass(String name) {
        Class result;
        
        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an error that keeps the message, so the caller deals
            // with no checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
        
        return result;
    }
}
