/*
 * Gives the patch package access to localized strings, such as the message keys the factory and
 * patch commands look up. A single NdStringsLoader, built for this class when it loads, serves
 * every lookup, and the format helpers differ only in how many arguments they pass on.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
	private static NdStringsLoader loader;
	
	static
	{
		// The class is found by name through classForName and kept in cachedClass. A
		// ClassNotFoundException is rethrown there as NoClassDefFoundError.
		loader = new NdStringsLoader(NdStrings.cachedClass != null ? NdStrings.cachedClass : (NdStrings.cachedClass = classForName("com.quarilix.template.repository.query.java.diff.patch.NdStrings")));
	}
	
	static Class cachedClass;

	static String getString(String s)
	{
		return loader.get(s);
	}

	static String formatArray(String pattern, Object args[])
	{
		return loader.format(pattern, args);
	}

	static String formatSingle(String pattern, Object o0)
	{
		return loader.format(pattern, o0);
	}

	static String formatPair(String pattern, Object o0, Object o1)
	{
		return loader.format(pattern, o0, o1);
	}

	static String formatTriple(String pattern, Object o0, Object o1, Object o2)
	{
		return loader.format(pattern, o0, o1, o2);
	}

	static String formatQuad(String s, Object o0, Object o1, Object o2, Object o3)
	{
		return loader.format(s, o0, o1, o2, o3);
	}

	static Class classForName(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException x)
		{
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

}
