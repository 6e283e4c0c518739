/*
 * Gives the classes of this package static, package-private access to their message strings
 * through one NdStringsLoader built for this class. getString looks up a key, and the format
 * methods pass a key and one to four arguments, or an array, to the matching format overload of
 * the loader.
 */
package com.quarilix.repository.server.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings 
{
	/**
	 * ndStringsClass is still null while this initializer runs, so classForName supplies the class
	 * and the result is cached in that field.
	 */
	static private NdStringsLoader stringsLoader= new NdStringsLoader(NdStrings.ndStringsClass==null ? (NdStrings.ndStringsClass= classForName("com.quarilix.repository.server.config.NdStrings")) : NdStrings.ndStringsClass);

	//===========================================================================
	static String getString(String key) {
		return stringsLoader.get(key);
	}

	//===========================================================================
	static String formatArray(String key, Object[] arg) {
		return stringsLoader.format(key, arg);
	}

	//===========================================================================
	static String format1(String key, Object arg1) {
		return stringsLoader.format(key, arg1);
	}

	//===========================================================================
	static String format2(String key, Object arg1, Object arg2) {
		return stringsLoader.format(key, arg1, arg2);
	}

	//===========================================================================
	static String format3(String key, Object arg1, Object arg2, Object arg3) {
		return stringsLoader.format(key, arg1, arg2, arg3);
	}

	//===========================================================================
	static String format4(String key, Object arg1, Object arg2, Object arg3,
	 Object arg4) {
		return stringsLoader.format(key, arg1, arg2, arg3, arg4);
	}

	//===========================================================================
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException classNotFoundEx) {
			throw new NoClassDefFoundError(classNotFoundEx.getMessage());
		}
	}
	
	/**
	 * The field has no initializer of its own, so the value stored while stringsLoader was
	 * initialized is kept.
	 */
	static Class ndStringsClass;
}
