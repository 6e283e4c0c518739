/*
 * Static facade over an NdStringsLoader bound to this class, through which code in this package
 * looks up message strings by key and formats them with up to four arguments or an array. Every
 * method delegates to the single shared loader.
 */
package com.quarilix.repository.tools;

class NdStrings {

	/**
	 * Built once during class initialisation. The class object is cached in classCache, which is
	 * still null at this point, so classForName runs on first use.
	 */
	private static com.quarilix.util.NdStringsLoader loader = 
		new com.quarilix.util.NdStringsLoader(
		        (NdStrings.classCache == null ? (NdStrings.classCache = 
                 classForName("com.quarilix.repository.tools.NdStrings"))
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
    /**
     * Holds the class object passed to the loader. It is set by the initialiser above.
     */
    static Class classCache;


    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so static
     * initialisation fails with an Error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Same lookup as get(key), under another name.
     */
    static String getString(String key) {
        return loader.get(key);
    }
}
