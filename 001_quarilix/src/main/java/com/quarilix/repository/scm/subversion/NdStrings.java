/*
 * Looks up localized message text for this package by resource name, through one NdStringsLoader
 * built when the class is initialized. The format helpers pass one to four arguments, or an array,
 * to that loader for substitution.
 */
package com.quarilix.repository.scm.subversion;

import com.quarilix.util.NdStringsLoader;

/**
 * @exclude
 */
class NdStrings {

	static Class ndStringsClass;

	/**
	 * Built during class initialization while ndStringsClass is still null, so loadClass resolves
	 * this class by name and caches it in the field before the loader is constructed.
	 */
	private static NdStringsLoader stringLoader = 
		new NdStringsLoader((ndStringsClass == null) ? (ndStringsClass = loadClass("com.quarilix.repository.scm.subversion.NdStrings")) : ndStringsClass);

	static String getString(String resourceName) {
		return stringLoader.get(resourceName);
	}
	
	static String formatWithArray(String resourceName, Object[] arguments) {
		return stringLoader.format(resourceName, arguments);
	}
	
	static String formatWithOne(String resourceName, Object argument) {
		return stringLoader.format(resourceName, argument);
	}
	
	static String formatWithTwo(String resourceName, Object argument1, Object argument2) {
		return stringLoader.format(resourceName, argument1, argument2);
	}

	static String formatWithThree(String resourceName, Object argument1, Object argument2, Object argument3) {
		return stringLoader.format(resourceName, argument1, argument2, argument3);
	}

	static String formatWithFour(String resourceName, Object argument1, Object argument2, Object argument3, Object argument4) {
		return stringLoader.format(resourceName, argument1, argument2, argument3, argument4);
	}
	
	/**
	 * Turns a ClassNotFoundException into an error, so a failed lookup aborts class
	 * initialization.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
