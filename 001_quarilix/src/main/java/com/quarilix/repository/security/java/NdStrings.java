package com.quarilix.repository.security.java;

import com.quarilix.util.NdStringsLoader;

/**
 * Interface to character strings in this package.
 */
class NdStrings {

	static Class ndStringsClass;
	/**
	 * The field is still null at class init, so the class is resolved by name here.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
			ndStringsClass == null ? (ndStringsClass = loadClass("com.quarilix.repository.security.java.NdStrings")) : ndStringsClass);

	/**
	 * Return the string keyed by resourceLabel.
	 * 
	 * @param resourceLabel
	 *            The key of the string.
	 * @return The string keyed by resourceLabel.
	 */
	static String get(String resourceLabel) {
		return loader.get(resourceLabel);
	}

	/**
	 * Return the string keyed by resourceLabel, with parameter substitution.
	 * 
	 * @param resourceLabel
	 *            The key of the string.
	 * @param paramObjArray
	 *            The objects to substitute into the string.
	 * @return The string keyed by resourceLabel, with its placeholders
	 *         replaced by the corresponding paramObjArray entries.
	 */
	static String format(String resourceLabel, Object[] paramObjArray) {
		return loader.format(resourceLabel, paramObjArray);
	}

	/**
	 * Return the string keyed by resourceLabel, with parameter substitution.
	 * 
	 * @param resourceLabel
	 *            The key of the string.
	 * @param param0
	 *            The value for the first placeholder.
	 * @return The string keyed by resourceLabel, with its placeholder
	 *         replaced by param0.
	 */
	static String format(String resourceLabel, Object param0) {
		return loader.format(resourceLabel, param0);
	}

	/**
	 * Return the string keyed by resourceLabel, with parameter substitution.
	 * 
	 * @param resourceLabel
	 *            The key of the string.
	 * @param param0
	 *            The value for the first placeholder.
	 * @param param1
	 *            The value for the second placeholder.
	 * @return The string keyed by resourceLabel, with its placeholders
	 *         replaced by param0 and param1.
	 */
	static String format(String resourceLabel, Object param0, Object param1) {
		return loader.format(resourceLabel, param0, param1);
	}

	/**
	 * Return the string keyed by resourceLabel, with parameter substitution.
	 * 
	 * @param resourceLabel
	 *            The key of the string.
	 * @param param0
	 *            The value for the first placeholder.
	 * @param param1
	 *            The value for the second placeholder.
	 * @param param2
	 *            The value for the third placeholder.
	 * @return The string keyed by resourceLabel, with its placeholders
	 *         replaced by param0, param1 and param2.
	 */
	static String format(String resourceLabel, Object param0, Object param1,
			Object param2) {
		return loader.format(resourceLabel, param0, param1, param2);
	}

	/**
	 * Return the string keyed by resourceLabel, with parameter substitution.
	 * 
	 * @param resourceLabel
	 *            The key of the string.
	 * @param param0
	 *            The value for the first placeholder.
	 * @param param1
	 *            The value for the second placeholder.
	 * @param param2
	 *            The value for the third placeholder.
	 * @param param3
	 *            The value for the fourth placeholder.
	 * @return The string keyed by resourceLabel, with its placeholders
	 *         replaced by param0, param1, param2 and param3.
	 */
	static String format(String resourceLabel, Object param0, Object param1,
			Object param2, Object param3) {
		return loader.format(resourceLabel, param0, param1, param2, param3);
	}

    // Resolves the class by name for the cached class reference above.
    static Class loadClass(String className) {
        try { 
            // A missing class becomes NoClassDefFoundError, an Error that escapes catch
            // (Exception) during static initialisation.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
