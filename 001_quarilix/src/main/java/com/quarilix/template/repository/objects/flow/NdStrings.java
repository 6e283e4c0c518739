/*
 * Gives the package access to message strings through an NdStringsLoader keyed by this class. get
 * returns a resource by id, and the format methods fill one to four arguments, or an array, into
 * it. setType builds its error message this way.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String get(String resourceId) {
		return loader.get(resourceId);
	}
	
	static String formatArray(String resourceId, Object args[]) {
		return loader.format(resourceId, args);
	}
	
	static String format(String resourceId, Object param1) {
		return loader.format(resourceId, param1);
	}
	
	static String formatWithTwo(String resourceId, Object param1, Object param2) {
		return loader.format(resourceId, param1, param2);
	}
	
	static String formatWithThree(String resourceId, Object param1, Object param2, Object param3) {
		return loader.format(resourceId, param1, param2, param3);
	}
	
	static String formatWithFour(String resourceId, Object param1, Object param2, Object param3, Object param4) {
		return loader.format(resourceId, param1, param2, param3, param4);
	}
}
