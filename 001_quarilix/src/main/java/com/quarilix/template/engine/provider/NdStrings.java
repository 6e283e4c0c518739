/*
 * Gives this package static access to its localized strings through one loader bound to this
 * class, either fetching text by key or formatting it with one to four arguments or an array.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.util.NdStringsLoader;

/**
 *	Access to the localized strings of this package
 */

class NdStrings
{
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String			getString(String key)		{return loader.get(key);}
	static String			formatArray(String key, Object[] args){return loader.format(key, args);}
	static String			formatOne(String key, Object arg1){return loader.format(key, arg1);}
	static String			formatTwo(String key, Object arg1, Object arg2){return loader.format(key, arg1, arg2);}
	static String			formatThree(String key, Object arg1, Object arg2, Object arg3){return loader.format(key, arg1, arg2, arg3);}
	static String			formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
													{return loader.format(key, arg1, arg2, arg3, arg4);}
	/**
	 * getText and the formatWith methods make the same loader calls as getString and formatOne to
	 * formatThree, so either name yields the same text.
	 */
	static String			getText(String key)			{return loader.get(key);}
	static String			formatWithOne(String key, Object arg1){return loader.format(key, arg1);}
	static String			formatWithTwo(String key, Object arg1, Object arg2){return loader.format(key, arg1, arg2);}
	static String			formatWithThree(String key, Object arg1, Object arg2, Object arg3){return loader.format(key, arg1, arg2, arg3);}
}
