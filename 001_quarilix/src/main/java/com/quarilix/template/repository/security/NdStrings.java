/*
 * Looks up message strings by key for this package: one NdStringsLoader is built when the class
 * initializes, and each static method passes a key, plus up to four arguments or an array, to that
 * loader.
 */
package com.quarilix.template.repository.security;

class NdStrings
{
	/**
	 * Holds this class's Class object for the loader; the initializer below fills it in by name
	 * when it is still null.
	 */
	static java.lang.Class ndStringsClass;

	/**
	 * Built once during class initialization, so every accessor below reads from the same loader.
	 */
	private static com.quarilix.util.NdStringsLoader loader = 
		new com.quarilix.util.NdStringsLoader(
			ndStringsClass != null
				? ndStringsClass
				: (ndStringsClass = (loadClass("com.quarilix.template.repository.security.NdStrings"))));

	/**
	 * Returns the loader's text for key, with no arguments applied.
	 */
	static java.lang.String getString(java.lang.String key)
		{ return loader.get(key); }
	/**
	 * Formats the text for key with every element of args; the fixed-arity variants below do the
	 * same for one to four arguments.
	 */
	static java.lang.String formatArray(java.lang.String key, java.lang.Object [] args)
		{ return loader.format(key, args); }
	static java.lang.String formatOne(java.lang.String key, java.lang.Object arg1)
		{ return loader.format(key, arg1); }
	static java.lang.String formatTwo(java.lang.String key, java.lang.Object arg1,
		java.lang.Object arg2) { return loader.format(key, arg1, arg2); }
	static java.lang.String formatThree(java.lang.String key, java.lang.Object arg1,
		java.lang.Object arg2, java.lang.Object arg3)
		{ return loader.format(key, arg1, arg2, arg3); }
	static java.lang.String formatFour(java.lang.String key, java.lang.Object arg1,
		java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4)
		{ return loader.format(key, arg1, arg2, arg3, arg4); }

	/**
	 * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, because the static
	 * field initializer above cannot throw a checked exception.
	 */
	static  java.lang.Class loadClass(java.lang.String className)
	{
		try	{ return java.lang.Class.forName(className); }
		catch (java.lang.ClassNotFoundException e)
			{ throw new java.lang.NoClassDefFoundError(e.getMessage()); }
	}

}
