/*
 * Static front for message strings: each method forwards a key, and any arguments, to one shared
 * NdStringsLoader that is built for this class when NdStrings is first initialized.
 */
package com.quarilix.template.repository.query;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	static Class cachedClass;

	/**
	 * cachedClass is still null during first initialization, so loadClass resolves this class by
	 * name and caches it before the loader is created.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(cachedClass == null ? (cachedClass =
			loadClass("com.quarilix.template.repository.query.NdStrings")) : cachedClass);

	static String get(String key) {
		return loader.get(key);
	}

	static String format(String key, Object[] args) {
		return loader.format(key, args);
	}

	static String format(String key, Object arg1) {
		return loader.format(key, arg1);
	}

	static String format(String key, Object arg1, Object arg2) {
		return loader.format(key, arg1, arg2);
	}

	static String format(String key, Object arg1, Object arg2, Object arg3) {
		return loader.format(key, arg1, arg2, arg3);
	}

	static String format(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(key, arg1, arg2, arg3, arg4);
	}

	// Loads a class by name, turning a missing class into NoClassDefFoundError.
	static String formatOne(String key, Object arg1) {
		// Behaves the same as format(key, arg1).
		return loader.format(key, arg1);
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, an Error, so the call
	 * can run inside a static field initializer.
	 */
	static Class loadClass(String pClassName) {
		try {
			return Class.forName(pClassName);
		} catch (ClassNotFoundException NO) {
			throw new NoClassDefFoundError(NO.getMessage());
		}
	}
}
