/*
 * Routes this package's resource string lookups and formatting through one shared NdStringsLoader,
 * built when the class initializes and keyed to this class. Each lookup and format method hands
 * its key and arguments straight to that loader.
 */
package com.quarilix.repository.url;

import com.quarilix.util.NdStringsLoader;

/** Resource string management for the URL repository package. */
class NdStrings
{
    /**
     * Cached Class object for this class, which the loader initializer below sets if it is still
     * null.
     */
    static Class ndStringsClass;
	// Loader...
	private static NdStringsLoader loader = new NdStringsLoader((ndStringsClass == null ?
		(ndStringsClass = loadClass("com.quarilix.repository.url.NdStrings")) : ndStringsClass));

	// Access to resource strings...
	static String lookup(String key) { return loader.get(key); }
	static String format(String key, Object[] parms) { return loader.format(key, parms); }
	static String format(String key, Object p1) { return loader.format(key, p1); }
	static String format(String key, Object p1, Object p2) { return loader.format(key, p1, p2); }
	static String format(String key, Object p1, Object p2, Object p3) {
		return loader.format(key, p1, p2, p3);
	}
	static String format(String key, Object p1, Object p2, Object p3, Object p4) {
		return loader.format(key, p1, p2, p3, p4);
	}

	// Helper to load class...
    static Class loadClass(String name) {
    	// A missing class becomes NoClassDefFoundError, an unchecked Error that keeps the original
    	// message, so the static initializer needs no checked-exception handling.
    	try { return Class.forName(name); }
		catch(ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}

    static String formatString(String key, Object arg1) {
        return loader.format(key, arg1);
    }
}
