/*
 * Gives the package's classes localized message strings through one shared NdStringsLoader, built
 * once in the static initializer from this class's own Class object. Each accessor passes its key
 * and any arguments straight to that loader.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    private static NdStringsLoader loader;
    static Class ndStringsClass;

    static {
	// Resolves this class and caches it in ndStringsClass when the field is still null, then
	// builds the loader from it.
	loader = new NdStringsLoader(ndStringsClass == null ? (ndStringsClass = classForName("com.quarilix.repository.generic.version.NdStrings")) : NdStrings.ndStringsClass);
    }

    static String get(String key) {
	return loader.get(key);
    }

    static String formatArray(String key, Object[] args) {
	return loader.format(key, args);
    }

    static String formatOne(String key, Object arg0) {
	return loader.format(key, arg0);
    }

    static String formatTwo(String key, Object arg0, Object arg1) {
	return loader.format(key, arg0, arg1);
    }

    static String formatThree(String key, Object arg0, Object arg1, Object arg2) {
	return loader.format(key, arg0, arg1, arg2);
    }

    static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
	return loader.format(key, arg0, arg1, arg2, arg3);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * method can be called from the static initializer.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
}
