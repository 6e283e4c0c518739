package com.quarilix.template.deploy.java;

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
			// A missing class becomes an Error, so the static field initializer needs no
			// checked-exception handling.
			return Class.forName(name);
		} catch (ClassNotFoundException exception) {
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
 	static Class cachedClass;
	/**
	 * The loader is keyed on this class, so keys resolve in this package's own string namespace.
	 * It is built during static initialization, before any lookup method can run.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
		(cachedClass != null) ? cachedClass :
		(cachedClass = classForName("com.quarilix.template.deploy.java.NdStrings")));
}
