package com.quarilix.template.deploy.jsp;

import com.quarilix.util.NdStringsLoader;

/**
 * Resolves string keys into string values.
 */
public class NdStrings {

	/**
	 * Retrieves the namespace-specific string.
	 */
	static String getString(String key) {
		return loader.get(key);
	}

	/**
	 * Retrieves the namespace-specific string and formats it
	 * accordingly.
	 */
	static String formatWithArray(String key, Object[] arguments) {
		return loader.format(key, arguments);
	}

	static String formatWithOneArg(String key, Object argument1) {
		return loader.format(key, argument1);
	}

	static String formatWithTwoArgs(String key, Object argument1, Object argument2) {
		return loader.format(key, argument1, argument2);
	}

	static String formatWithThreeArgs(String key, Object argument1, Object argument2, Object argument3) {
		return loader.format(key, argument1, argument2, argument3);
	}

	static String formatWithFourArgs(String key, Object argument1, Object argument2, Object argument3, Object argument4) {
		return loader.format(key, argument1, argument2, argument3, argument4);
	}

	/**
	 * Loads the class with the specified name.
	 * 
	 * @exception NoClassDefFoundError If the class cannot be found.
	 */
	static Class classForName(String name) {
		try {
			// A ClassNotFoundException is turned into NoClassDefFoundError so the static field
			// initializer can call this.
			return Class.forName(name);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
 	static Class cachedClass;
	/**
	 * Strings come from the namespace tied to this package's class, not the one in the java
	 * package. The loader is ready before any static method here is called.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
		(cachedClass != null) ? cachedClass :
		(cachedClass = classForName("com.quarilix.template.deploy.jsp.NdStrings")));
}
