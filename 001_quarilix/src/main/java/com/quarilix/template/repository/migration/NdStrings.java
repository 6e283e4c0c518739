/*
 * Looks up and formats message texts by key through one loader bound to this class. The numbered
 * helpers pass one to four arguments, and formatArgs takes them as an array.
 */
package com.quarilix.template.repository.migration;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	/**
	 * Created once when the class loads and shared by every call.
	 */
	private static NdStringsLoader loader=new NdStringsLoader(NdStrings.class);

	static String get(String key)
	{
		return loader.get(key);
	}

	static String formatArgs(String key,Object[] args)
	{
		return loader.format(key, args);
	}

	static String formatOne(String key,Object arg)
	{
		return loader.format(key, arg);
	}

	static String formatTwo(String key,Object arg1,Object arg2)
	{
		return loader.format(key,arg1,arg2);
	}

	static String formatThree(String key,Object arg1,Object arg2,Object arg3)
	{
		return loader.format(key,arg1,arg2,arg3);
	}

	static String formatFour(String key,Object arg1,Object arg2,Object arg3,Object arg4)
	{
		return loader.format(key,arg1,arg2,arg3,arg4);
	}
}
