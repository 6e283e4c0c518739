/*
 * Provides package-local localized strings through one NdStringsLoader bound to this class.
 * getString looks up a key. The formatWith methods pass a key and one to four arguments, or an
 * array, to the loader's format.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String str) {
		return loader.get(str);
	}

	static String formatWithArray(String str, Object args[]) {
		return loader.format(str, args);
	}

	static String formatWithOne(String str, Object uno) {
		return loader.format(str, uno);
	}

	static String formatWithTwo(String str, Object uno, Object due) {
		return loader.format(str, uno, due);
	}

	static String formatWithThree(String str, Object uno, Object due, Object tre) {
		return loader.format(str, uno, due, tre);
	}

	static String formatWithFour(String str, Object uno, Object due, Object tre,
		Object quattro) {
		return loader.format(str, uno, due, tre, quattro);
	}
}
