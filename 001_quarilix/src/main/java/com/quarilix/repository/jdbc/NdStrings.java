package com.quarilix.repository.jdbc;

import com.quarilix.util.NdStringsLoader;

//
// This class provides an accessor to localized strings
//

/**
 * Localized strings for Innovator JDBC repository.
 *
 */

class NdStrings {

//
// Accessor methods for localized strings
//

	/**
	 * Returns string by its key.
	 */
	static String getString(String key) {
		// The loader looks up every key against this class, set up once when the class is
		// initialized.
		return loader.get(key);
	}

	/**
	 * Formats string by its key using the parameters array passed.
	 */
	static String formatWithArray(String key, Object[] args) {
		return loader.format(key, args);
	}

	/**
	 * Formats string by its key using the parameter passed.
	 */
	static String formatWithOne(String key, Object arg) {
		return loader.format(key, arg);
	}

	/**
	 * Formats string by its key using the parameters passed.
	 */
	static String formatWithTwo(String key, Object arg1, Object arg2) {
		return loader.format(key, arg1, arg2);
	}

	/**
	 * Formats string by its key using the parameters passed.
	 */
	static String formatWithThree(String key, Object arg1, Object arg2, Object arg3) {
		return loader.format(key, arg1, arg2, arg3);
	}

	/**
	 * Formats string by its key using the parameters passed.
	 */
	static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

//
// Auxiliary methods
//

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			// Rethrown unchecked so this can run inside the static loader initializer, which
			// cannot throw checked exceptions.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

//
// Private fields
//

	static Class ndStringsClass; // cached class used to create the strings loader

	/**
	 * ndStringsClass is declared first and is still null here, so the first initialization loads
	 * the class and caches it before the loader is built.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
		ndStringsClass != null
		? ndStringsClass
		: (ndStringsClass = classForName("com.quarilix.repository.jdbc.NdStrings"))
	);

}
