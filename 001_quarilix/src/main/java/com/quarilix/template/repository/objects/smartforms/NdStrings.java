/*
 * Package-private lookup of string resources through one NdStringsLoader tied to this class and
 * shared by every caller. getString returns the text for a key, and each format method passes an
 * array or one to four arguments to the loader's format for that key.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
	/**
	 * Created once when the class is initialized.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String getString(String key)
	{
		return loader.get(key);
	}

	static String formatWithArray(String key, Object[] params)
	{
		return loader.format(key, params);
	}

	static String formatOne(String key, Object param1)
	{
		return loader.format(key, param1);
	}

	static String formatTwo(String key, Object param1, Object param2)
	{
		return loader.format(key, param1, param2);
	}

	static String formatThree(String key, Object param1, Object param2,
			Object param3)
	{
		return loader.format(key, param1, param2, param3);
	}

	static String formatFour(String key, Object param1, Object param2,
			Object param3, Object param4)
	{
		return loader.format(key, param1, param2, param3, param4);
	}

}
