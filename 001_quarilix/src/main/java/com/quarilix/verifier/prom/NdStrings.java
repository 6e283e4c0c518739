/*
 * Package-private static helpers that turn a key, with optional arguments, into text by forwarding
 * to one shared NdStringsLoader.
 */
package com.quarilix.verifier.prom;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{

    /**
     * Created once when the class is initialized and shared by every helper below.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String lookup(String key)
	{
		return loader.get(key);
	}

	/**
	 * Passes the whole array to the loader's format call, for callers with more than four
	 * arguments.
	 */
	static String formatArray(String key, Object args[])
	{
		return loader.format(key, args);
	}

	static String formatOne(String key, Object arg0)
	{
		return loader.format(key, arg0);
	}

	static String formatTwo(String key, Object arg0, Object arg1)
	{
		return loader.format(key, arg0, arg1);
	}

	static String formatThree(String key, Object arg0, Object arg1, Object arg2)
	{
		return loader.format(key, arg0, arg1, arg2);
	}

	static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		return loader.	format(key, arg0, arg1, arg2, arg3);
	}
}
