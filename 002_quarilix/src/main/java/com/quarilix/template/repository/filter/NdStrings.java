/*
 * Gives this package static access to message strings through one NdStringsLoader bound to this
 * class; each method passes its key and arguments straight to the loader's get or format.
 */
package com.quarilix.template.repository.filter;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	static Class stringsClass;
	/**
	 * Runs once during class initialization, reusing stringsClass if set, otherwise looking it up
	 * by name and caching it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(stringsClass != null ? stringsClass : (stringsClass = classForName("com.quarilix.template.repository.filter.NdStrings")));
	static String getString(String key) { return loader.get(key); }
	static String formatWithArray(String key, Object[] args) { return loader.format(key, args); }
	static String formatWithOne(String key, Object arg) { return loader.format(key, arg); }
	static String formatWithTwo(String key, Object arg, Object arg1) { return loader.format(key, arg, arg1); }
	static String formatWithThree(String key, Object arg, Object arg1, Object arg2) { return loader.format(key, arg, arg1, arg2); }
	static String formatWithFour(String key, Object arg, Object arg1, Object arg2, Object arg3) { return loader.format(key, arg, arg1, arg2, arg3); }
	static Class classForName(String className) {
		// Converted to an unchecked error because a static field initializer cannot throw the
		// checked exception.
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
