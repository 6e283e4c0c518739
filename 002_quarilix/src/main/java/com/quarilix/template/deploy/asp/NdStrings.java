/*
 * Gives this package message text by key through one NdStringsLoader created for this class, with
 * formatWith variants that pass one to four arguments, or an argument array, on to the loader's
 * format call. All methods are static and package-private.
 */
package com.quarilix.template.deploy.asp;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	static String getString(final String key)
	{
		return loader.get(key);
	}


	static String formatWithArray(final String key, final Object[] arguments)
	{
		return loader.format(key, arguments);
	}


	static String formatWithOne(final String key, final Object argument)
	{
		return loader.format(key, argument);
	}


	static String formatWithTwo(final String key, final Object argument0, final Object argument1)
	{
		return loader.format(key, argument0, argument1);
	}


	static String formatWithThree(final String key, final Object argument0, final Object argument1, final Object argument2)
	{
		return loader.format(key, argument0, argument1, argument2);
	}


	static String formatWithFour(final String key, final Object argument0, final Object argument1, final Object argument2, final Object argument3)
	{
		return loader.format(key, argument0, argument1, argument2, argument3);
	}


	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
}
