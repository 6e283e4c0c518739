package com.quarilix.repository.file;

import com.quarilix.util.NdStringsLoader;

/**
 *	Localized error message repository for the NdFileRepository.
 *	The NdStrings class is responsible for providing localized versions
 *	of error messages and exceptions raised by the NdFileRepository
 *	for internal processing.
 */
class NdStrings
{
	private static NdStringsLoader loader;

	static {
		// The loader is built once, at class initialization, and is given this class itself.
		loader = new NdStringsLoader((NdStrings.stringsClassCache == null)? (stringsClassCache = loadClass("com.quarilix.repository.file.NdStrings")) : NdStrings.stringsClassCache);
	}

	/**
	 *	Get a string from this class' resources.
	 */
	static String get(String aKey)
	{
		return loader.get(aKey);
	}

	/**
	 *	Format a String from the class' resources using arguments given.
	 *	@param aKey the string to format.
	 */
	static String formatArray(String aKey, Object[] args)
	{
		return loader.format(aKey, args);
	}

	/**
	 *	Format a String from the class' resources using arguments given.
	 *	@param aKey the string to format.
	 */
	static String formatOne(String aKey, Object arg0)
	{
		return loader.format(aKey, arg0);
	}

	/**
	 *	Format a String from the class' resources using arguments given.
	 *	@param aKey the string to format.
	 */
	static String formatTwo(String aKey, Object arg0, Object arg1)
	{
		return loader.format(aKey, arg0, arg1);
	}

	/**
	 *	Format a String from the class' resources using arguments given.
	 *	@param aKey the string to format.
	 */
	static String formatThree(String aKey, Object arg0, Object arg1, Object arg2)
	{
		return loader.format(aKey, arg0, arg1, arg2);
	}

	/**
	 *	Format a String from the class' resources using arguments given.
	 *	@param aKey the string to format.
	 */
	static String formatFour(String aKey, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		return loader.format(aKey, arg0, arg1, arg2, arg3);
	}

  static Class stringsClassCache;
  /**
   * Called from the static initializer; if it throws, NdStrings cannot be initialized, and later
   * uses fail with NoClassDefFoundError.
   */
  static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static String lookup(String key) {
		return loader.get(key);
	}
}
