/*
 * Static facade over an NdStringsLoader bound to this class, through which the zip repository
 * classes look up message strings by key and format them with up to four arguments. Every method
 * delegates to the one loader created when the class is initialised.
 */
package com.quarilix.repository.zip;

class NdStrings {

	/**
	 * classCache is null during initialisation, so classForName resolves this class and stores it
	 * before the loader is built.
	 */
	private static com.quarilix.util.NdStringsLoader loader = 
		new com.quarilix.util.NdStringsLoader(
		    (NdStrings.classCache == null ? (NdStrings.classCache = 
             classForName("com.quarilix.repository.zip.NdStrings"))
            : NdStrings.classCache));

	static String get(java.lang.String key) {
		return loader.get(key);
	}

	static java.lang.String format(java.lang.String key, java.lang.Object[] args) {
		return loader.format(key, args);
	}

	static java.lang.String format(java.lang.String key, java.lang.Object arg) {
		return loader.format(key, arg);
	}

	static java.lang.String format(
		java.lang.String key,
		java.lang.Object arg1,
		java.lang.Object arg2) {
		return loader.format(key, arg1, arg2);
	}

	static java.lang.String format(
		java.lang.String key,
		java.lang.Object arg1,
		java.lang.Object arg2,
		java.lang.Object arg3) {
		return loader.format(key, arg1, arg2, arg3);
	}

	static java.lang.String format(
		java.lang.String key,
		java.lang.Object arg1,
		java.lang.Object arg2,
		java.lang.Object arg3,
		java.lang.Object arg4) {
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

    static Class classCache;

    /**
     * Class lookup failures become NoClassDefFoundError, so they surface as an Error during static
     * initialisation.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
