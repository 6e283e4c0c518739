/*
 * Static helpers that pass a message key and zero to four arguments, or an argument array, to one
 * shared NdStringsLoader created for this class.
 */
package com.quarilix.repository.file;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	static Class class$com$quarilix$repository$file$NdStrings;
	/**
	 * The cached field is still null when the class initializes, so class$ loads this class by
	 * name and stores it before the loader is built with it.
	 */
	private static NdStringsLoader loader = new NdStringsLoader((class$com$quarilix$repository$file$NdStrings != null ? class$com$quarilix$repository$file$NdStrings : (class$com$quarilix$repository$file$NdStrings = class$("com.quarilix.repository.file.NdStrings"))));
	
	static String lookup(String key) {
		return loader.get(key);
	}
	
	static String formatArray(String key, Object[] args) {
		return loader.format(key, args);
	}
	
	static String formatOne(String key, Object arg1) {
		return loader.format(key, arg1);
	}
	
	static String formatTwo(String key, Object arg1, Object arg2) {
		return loader.format(key, arg1, arg2);
	}
	
	static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
		return loader.format(key, arg1, arg2, arg3);
	}
	
	static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(key, arg1, arg2, arg3, arg4);
	}
	
	static /* synthetic */ Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			// The checked ClassNotFoundException becomes an Error, so the static initializer needs
			// no throws handling.
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
}
