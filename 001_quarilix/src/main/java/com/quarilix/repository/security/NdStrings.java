/*
 * Looks up this package's messages through one NdStringsLoader tied to this class. A message is
 * returned by key, or formatted with up to four arguments.
 */
package com.quarilix.repository.security;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getMessage(String aInValue) {
		return loader.get(aInValue);
	}

	static String formatWithArray(String aInValue, Object[] aInArgumentArray) {
		return loader.format(aInValue, aInArgumentArray);
	}

	static String formatWithOne(String aInValue, Object aInArgument1) {
		return loader.format(aInValue, aInArgument1);
	}

	static String formatWithTwo(String aInValue, Object aInArgument1, Object aInArgument2) {
		return loader.format(aInValue, aInArgument1, aInArgument2);
	}

    static String formatWithThree(String v, Object f, Object s, Object t) {
        return loader.format(v, f, s, t);
    }

    static String formatWithFour(String v, Object f, Object s, Object t, Object fo) {
        return loader.format(v, f, s, t, fo);
    }

    /**
     * Makes the same loader call as formatWithOne.
     */
    static String format(String key, Object arg1) {
        return loader.format(key, arg1);
    }
}
