package com.quarilix.template.metaphor.decgraph;

import com.quarilix.util.NdStringsLoader;

/**
 * Access to the localized strings of this package by key.
 */
public class NdStrings
{
	/**
	 * Runs before stringsClass's own declaration, which has no initializer, so the value assigned
	 * here survives. Giving stringsClass an initializer, even null, would overwrite it after this
	 * line.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(
		(NdStrings.stringsClass == null ?
			(NdStrings.stringsClass = loadClass("com.quarilix.template.metaphor.decgraph.NdStrings")) : NdStrings.stringsClass));
	static Class stringsClass;

	/**
	 * Returns the localized string stored for key.
	 */
	static String get(String key)
	{
		return loader.get(key);
	}

	/**
	 * Returns the localized string stored for key (same as get).
	 */
	static String getString(String key)
	{
		return loader.get(key);
	}

	/**
	 * Formats the string value given by <b>key</b> into a new string
	 * by substituting {0}...{n} with the first..nth elements of the
	 * specified array.
	 */
	static String formatWithArray(String key, Object[] msgElements)
	{
		return loader.format(key, msgElements);
	}

	/**
	 * Formats the string value given by <b>key</b> into a new string
	 * by substituting {0} with specified <b>element</b> object.
	 */
	static String formatWithArg(String key, Object element)
	{
		return loader.format(key, element);
	}

	/**
	 * Formats the string value given by <b>key</b> into a new string
	 * by substituting {0}...{1} with specified objects.
	 */
	static String formatWithTwoArgs(String key, Object element1, Object element2)
	{
		return loader.format(key, element1, element2);
	}

	/**
	 * Formats the string value given by <b>key</b> into a new string
	 * by substituting {0}...{2} with specified objects.
	 */
	static String formatWithThreeArgs(String key, Object element1, Object element2, Object element3)
	{
		return loader.format(key, element1, element2, element3);
	}

	/**
	 * Formats the string value given by <b>key</b> into a new string
	 * by substituting {0}...{3} with specified objects.
	 */
	static String formatWithFourArgs(String key, Object element1, Object element2, Object element3, Object element4)
	{
		return loader.format(key, element1, element2, element3, element4);
	}

	// loads a class by name, turning a missing class into an error
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}	catch (java.lang.ClassNotFoundException e)
		{
			// Turns the checked exception into an unchecked error, so a missing strings class
			// fails class initialization.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
