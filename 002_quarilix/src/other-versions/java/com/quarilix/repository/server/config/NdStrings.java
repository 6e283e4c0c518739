package com.quarilix.repository.server.config;

import com.quarilix.util.NdStringsLoader;

/**
 * Provides access to the localized strings of this package, as well as
 * shortcuts to formatting them with arguments.
 */
public class NdStrings {
	/**
	 * One loader per class, created when NdStrings is first initialised and shared by every call
	 * below.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	/** Gets the string for the specified property. */
	static String get(String prop) {
		// These methods are package-private, so only classes in this package can reach the
		// strings. Each format overload differs only in how many arguments it passes on.
		return loader.get(prop);
	}

	/** Formats the specified property with the specified arguments. */
	static String format(String prop, Object[] args) {
		return loader.format(prop, args);
	}

	/** Formats the specified property with the specified arguments. */
	static String format(String prop, Object arg1) {
		return loader.format(prop, arg1);
	}

	/** Formats the specified property with the specified arguments. */
	static String format(String prop, Object arg1, Object arg2) {
		return loader.format(prop, arg1, arg2);
	}

	/** Formats the specified property with the specified arguments. */
	static String format(String prop, Object arg1, Object arg2, Object arg3) {
		return loader.format(prop, arg1, arg2, arg3);
	}

	/** Formats the specified property with the specified arguments. */
	static String format(String prop, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(prop, arg1, arg2, arg3, arg4);
	}
}
