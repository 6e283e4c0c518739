/*
 * Gives this package its named message texts, either as they stand or filled in with one to four
 * arguments or an array, by passing each call to a single loader that all callers share and that
 * is built once when the class loads.
 */
package com.quarilix.rma;

import com.quarilix.util.NdStringsLoader;

class NdStrings 
{
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
	
	static String getString (String name)
	{
		return loader.get (name);
	}
	
	static String formatWithArray (String name, Object []args)
	{
		return loader.format (name, args);
	}
	
	static String formatWithArg (String name, Object arg)
	{
		return loader.format (name, arg);
	}
		
	/**
	 * NdRMASupport uses this to put a display name and the exception text into its loading and
	 * compiling error messages.
	 */
	static String formatWithTwoArgs (String name, Object arg1, Object arg2)
	{
		return loader.format (name, arg1, arg2);
	}
		
	static String formatWithThreeArgs (String name, Object arg1, Object arg2, Object arg3)
	{
		return loader.format (name, arg1, arg2, arg3);
	}
		
	static String formatWithFourArgs (String name, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		return loader.format (name, arg1, arg2, arg3, arg4);
	}
}
