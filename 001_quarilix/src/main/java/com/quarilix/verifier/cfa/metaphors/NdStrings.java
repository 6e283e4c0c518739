/*
 * Gives this package's classes localized message text through a single static loader bound to this
 * class; each method either returns the text for a key or formats it with one to four arguments or
 * an array.
 */
package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	private static NdStringsLoader loader = new NdStringsLoader (NdStrings.class);

	static String getText (String key)
	{
		return loader.get (key);
	}

	static String formatText (String key, Object args[])
	{
		return loader.format (key, args);
	}

	static String formatText (String key, Object arg)
	{
		return loader.format (key, arg);
	}

	static String formatText (String key, Object arg0, Object arg1)
	{
		return loader.format (key, arg0, arg1);
	}

	static String formatText (String key, Object arg0, Object arg1, Object arg2)
	{
		return loader.format (key, arg0, arg1, arg2);
	}
    
    static String formatText (String key, Object arg0, Object arg1, Object arg2, Object arg3)
    {
        return loader.format (key, arg0, arg1, arg2, arg3);
    }
}
