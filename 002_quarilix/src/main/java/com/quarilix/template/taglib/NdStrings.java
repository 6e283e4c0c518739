package com.quarilix.template.taglib;

import com.quarilix.util.NdStringsLoader;

/**
 * Package-private lookup of localized messages by key, through a loader tied to this class.
 */
class NdStrings {
	// Construct localized message loader
	private static NdStringsLoader messageLoader = new NdStringsLoader(NdStrings.class);
	
	static String getString(String key) {
		return messageLoader.get(key);
	}
	// support for inserting parameter arrays of values into templated resource strings
	static String formatArray(String key, Object[] parms) {
		return messageLoader.format(key, parms);
	}
	// support for inserting parameter value into templated resource strings
	static String formatOne(String key, Object parm) {
		return messageLoader.format(key, parm);
	}
	static String formatTwo(String key, Object one, Object two) {
		return messageLoader.format(key, one, two);
	}
	static String formatThree(String key, Object one, Object two, Object three) {
		return messageLoader.format(key, one, two, three);
	}
	static String formatFour(String key, Object one, Object two, Object three, Object four) {
		return messageLoader.format(key, one, two, three, four);
	}
}
