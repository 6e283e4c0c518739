/*
 * Looks up and formats message strings for this package through one shared NdStringsLoader tied to
 * this class; NdTemplateRepositoryPath uses formatOne to build its NotRooted error.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

	/**
	 * Created once when the class initializes and shared by every static helper below.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
			NdStrings.class);

	static String lookup(String key) {
		return loader.get(key);
	}

	/**
	 * Takes a prepared argument array for any count, while the fixed-arity helpers below hand one
	 * to four arguments straight to the matching loader format overloads.
	 */
	static String formatArgs(String key, Object args[]) {
		return loader.format(key, args);
	}

	static String formatOne(String key, Object arg1) {
		return loader.format(key, arg1);
	}

	static String formatTwo(String key, Object arg1, Object arg2) {
		return loader.format(key, arg1, arg2);
	}

	static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
		return loader.format(key, arg1, arg2, arg3);
	}

	static String formatFour(String key, Object arg1, Object arg2, Object arg3,
	        Object arg4) {
		return loader.format(key, arg1, arg2, arg3, arg4);
	}
}
