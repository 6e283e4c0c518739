/*
 * Gives static access to this package's message strings through one NdStringsLoader, which is
 * bound to this class. The helpers pass a key, plus zero to four arguments or an array of them, to
 * the loader's get or format.
 */
package com.quarilix.template.repository;

import com.quarilix.util.NdStringsLoader;

class NdStrings 
{
	/**
	 * The loader is created once, when the class loads, and every helper shares it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader( NdStrings.class);

	static String getString(String name)
	{
		return loader.get(name);
	}

	static String formatArray(String name, Object[] parms)
	{
		return loader.format(name, parms);
	}

	static String formatOne(String name, Object parm1)
	{
		return loader.format(name, parm1);
	}

	static String formatTwo(String name, Object parm1, Object parm2)
	{
		return loader.format(name, parm1, parm2);
	}

	static String formatThree(String name, Object parm1, Object parm2, Object parm3)
	{
		return loader.format(name, parm1, parm2, parm3);
	}

	static String formatFour(String name, Object parm1, Object parm2, Object parm3, Object parm4)
	{
		return loader.format(name, parm1, parm2, parm3, parm4);
	}
}
