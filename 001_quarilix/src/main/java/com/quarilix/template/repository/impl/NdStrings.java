/*
 * Gives this package static access to its message strings through one NdStringsLoader bound to
 * this class. Each method forwards an id, plus zero to four arguments, to the loader's get or
 * format.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String id) {
		return loader.get(id);
    }

    /**
     * Takes the arguments as an array, for messages that need more than the fixed one- to
     * four-argument helpers below.
     */
    static String getFormattedString(String id, Object[] args) {
		return loader.format(id, args);
    }

    static String formatString(String id, Object arg) {
		return loader.format(id, arg);
    }

    static String formatString2(String id, Object arg1, Object arg2) {
		return loader.format(id, arg1, arg2);
    }

    static String formatString3(String id, Object arg1, Object arg2, Object arg3) {
		return loader.format(id, arg1, arg2, arg3);
    }

    static String formatString4(String id, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(id, arg1, arg2, arg3, arg4);
    }

}
