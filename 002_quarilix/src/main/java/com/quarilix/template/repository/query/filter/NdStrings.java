package com.quarilix.template.repository.query.filter;

import com.quarilix.util.NdStringsLoader;

/**
 * This class is used to loadup strings used by the package for localization.
 */
class NdStrings {

	/**
	 * One loader, created when the class initialises and tied to NdStrings.class, serves every
	 * lookup. All methods are static and package-private, so only this package reads these
	 * strings.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
/**
 * Get one string from the resource file
 */
static String getString(String key) {
	return loader.get(key);
}
/**
 * Looks up a key and replaces the args into the resource string.
 */
static String formatString(String key, Object[] args) {
	return loader.format(key, args);
}
/**
 * Looks up a key and formats it with one argument.
 */
static String formatString(String key, Object arg) {
	return loader.format(key, arg);
}
/**
 * Looks up a key and formats it with two arguments.
 */
static String formatString(String key, Object arg1, Object arg2) {
	return loader.format(key, arg1, arg2);
}
/**
 * Looks up a key and formats it with three arguments.
 */
static String formatString(String key, Object arg1, Object arg2, Object arg3) {
	return loader.format(key, arg1, arg2, arg3);
}
/**
 * Looks up a key and formats it with four arguments.
 */
static String formatString(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
	return loader.format(key, arg1, arg2, arg3, arg4);
}

static String formatStringWithException(String key, Object arg, Object exception) {
	return loader.format(key, arg, exception);
}
}
