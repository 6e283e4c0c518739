/*
 * Supplies the config package's text by message id through a shared NdStringsLoader, using get for
 * plain lookups and format for lookups with arguments. The class is public, but its accessors are
 * package-private, so only code in this package can fetch strings. At initialization, stringsClass
 * is null, so classForName resolves this class and stores it before the loader is built.
 */
package com.quarilix.template.repository.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
	private static NdStringsLoader loader = new NdStringsLoader(
			NdStrings.stringsClass != null ? NdStrings.stringsClass : (stringsClass = classForName("com.quarilix.template.repository.config.NdStrings")));

	static String getString(String id) {
		return loader.get(id);
	}

	static String getFormatted(String id, Object[] args) {
		return loader.format(id, args);
	}

	static String getFormatted(String id, Object arg) {
		return loader.format(id, arg);
	}

	static String getFormatted(String id, Object arg0, Object arg1) {
		return loader.format(id, arg0, arg1);
	}

	static String getFormatted(String id, Object arg0, Object arg1, Object arg2) {
		return loader.format(id, arg0, arg1, arg2);
	}

	static String getFormatted(String id, Object arg0, Object arg1, Object arg2, Object arg3) {
		return loader.format(id, arg0, arg1, arg2, arg3);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class stringsClass;
}
