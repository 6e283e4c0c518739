/*
 * Static access point for this package's localized strings. Each method forwards a key, plus zero
 * to four arguments, to a single shared NdStringsLoader built for this class.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	
	/**
	 * The initializer assigns sm_class itself. Because the field below has no initializer of its
	 * own, the value set here is kept.
	 */
	private static NdStringsLoader sm_stringsLoader = new NdStringsLoader(NdStrings.sm_class = (null == NdStrings.sm_class) ? (classForName("com.quarilix.template.metaphor.dectable.csvsupport.NdStrings")) : (NdStrings.sm_class)); //$NON-NLS-1$
	
    static Class sm_class;
	
	static String getString(String key) {
		return sm_stringsLoader.get(key);
	}

	static String formatArgs(String key, Object[] arguments) {
		return sm_stringsLoader.format(key, arguments);
	}

	static String formatOne(String key, Object argument) {
		return sm_stringsLoader.format(key, argument);
	}

	static String formatTwo(String key, Object argument1, Object argument2) {
		return sm_stringsLoader.format(key, argument1, argument2);
	}

	static String formatThree(String key, Object argument1, Object argument2, Object argument3) {
		return sm_stringsLoader.format(key, argument1, argument2, argument3);
	}

	static String formatFour(String key, Object argument1, Object argument2, Object argument3, Object argument4) {
		return sm_stringsLoader.format(key, argument1, argument2, argument3, argument4);
	}
	
    /**
     * A missing class is rethrown as NoClassDefFoundError, so class initialization fails rather
     * than continuing without a loader.
     */
    static Class classForName(String className) {
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// no support class. Something is wrong!!!!!!
			throw new NoClassDefFoundError(e.getMessage()); 	
		}
    }


}
