package com.quarilix.template.repository.config;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up the localized messages of this package.
 */
public class NdStrings {

	/**
	 * Created once when the class initializes and keyed by NdStrings.class; every lookup in this
	 * package shares it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	/**
	 *  Gets a string without any arguments.
	 */
	static String getString(String how) {
		// The argument is the message key, not the message text.
		return loader.get(how);
	}

	/**
	 *  Formats a string with an (optional) array of arguments.
	 */
	static String formatWithArray(String how, Object[] args) { return loader.format(how, args); }
	/**
	 *  Formats a string with 1 argument
	 */
	static String formatWithArg(String how, Object arg0) { return loader.format(how, arg0); }
	/**
	 *  Formats a string with 2 arguments
	 */
	static String formatWith2Args(String how, Object arg0, Object arg1) { return loader.format(how, arg0, arg1); }
	/**
	 *  Formats a string with 3 arguments
	 */
	static String formatWith3Args(String how, Object arg0, Object arg1, Object arg2) { return loader.format(how, arg0, arg1, arg2); }
	/**
	 *  Formats a string with 4 arguments
	 */
	static String formatWith4Args(String how, Object arg0, Object arg1, Object arg2, Object arg3) { return loader.format(how, arg0, arg1, arg2, arg3); }

}
