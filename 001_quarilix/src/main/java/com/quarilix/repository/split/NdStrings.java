/*
 * Supplies this package's localized messages by key through one shared NdStringsLoader tied to
 * this class; the format variants forward one to four arguments, or an array, to the loader's
 * format for the same key.
 */
package com.quarilix.repository.split;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

	/**
	 * Created once when the class is first used and shared by all methods.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String key) {
		return loader.get(key);
	}

	static String formatArray(String key, Object[] arguments) {
		return loader.format(key, arguments);
	}

	static String formatOne(String key, Object argument) {
		return loader.format(key, argument);
	}

	static String formatTwo(String key, Object argument1, Object argument2) {
		return loader.format(key, argument1, argument2);
	}

	static String formatThree(String key, Object argument1, Object argument2, Object argument3) {
		return loader.format(key, argument1, argument2, argument3);
	}

	static String formatFour(String key, Object argument1, Object argument2, Object argument3, Object argument4) {
		return loader.format(key, argument1, argument2, argument3, argument4);
	}

}
