/*
 * Static helpers that fetch message strings by identifier from one NdStringsLoader built for this
 * class, either plain or formatted with one to four arguments or an array.
 */
package com.quarilix.template.repository.properties;

import com.quarilix.util.NdStringsLoader;

/**
 * Strings loader helper.
 */
class NdStrings
{
	/**
	 * Created once at class initialization and shared by every helper below, each of which just
	 * delegates to it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String identifier)
	{
		return loader.get(identifier);
	}

	static String formatWithArray(String identifier, Object parms[])
	{
		return loader.format(identifier, parms);
	}

	static String formatWithOne(String identifier, Object parm)
	{
		return loader.format(identifier, parm);
	}

	static String formatWithTwo(String identifier, Object parm1, Object parm2)
	{
		return loader.format(identifier, parm1, parm2);
	}

	static String formatWithThree(String identifier, Object parm1, Object parm2, 
		Object parm3)
	{
		return loader.format(identifier, parm1, parm2, parm3);
	}

	static String formatWithFour(String identifier, Object parm1, Object parm2, 
		Object parm3, Object parm4)
	{
		return loader.format(identifier, parm1, parm2, parm3, parm4);
	}
}
