/*
 * Looks up message strings through an NdStringsLoader bound to this class. The format helpers pass
 * a key and zero to four arguments straight to the loader's format methods.
 */
package com.quarilix.template.repository.query.objects;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
	
	/**
	 * One loader, created when the class loads, serves every lookup in the package.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String get(String key) {
		return loader.get(key);
	}
	static String formatArgs(String key, Object[] args) {
		return loader.format(key,args);
	}
	static String formatOne(String key, Object a) {
		return loader.format(key,a);
	}
	static String formatTwo(String key, Object a, Object b) {
		return loader.format(key,a,b);
	}
	static String formatThree(String key, Object a, Object b, Object c) {
		return loader.format(key,a,b,c);
	}
	static String formatFour(String key, Object o1, Object o2, Object o3, Object o4) {
		return loader.format(key,o1,o2,o3,o4);
	}
}
