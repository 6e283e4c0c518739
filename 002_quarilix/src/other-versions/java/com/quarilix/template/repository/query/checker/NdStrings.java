/*
 * Gives this package static access to message strings and formatted messages through a shared
 * NdStringsLoader bound to this class. Every accessor delegates to that loader, passing from zero
 * to four arguments, or an array of them, for formatting.
 */
package com.quarilix.template.repository.query.checker;

import com.quarilix.util.NdStringsLoader;

/**
 * NdStrings for package com.quarilix.template.repository.query.checker
 *
 */
class NdStrings {

    private static Class	ownClass;
    /**
     * ownClass is still null when this initializer runs, so the class is always found by name here
     * and cached in ownClass.
     */
    private static NdStringsLoader loader = new NdStringsLoader( ownClass != null ? ownClass : (ownClass = classForName( "com.quarilix.template.repository.query.checker.NdStrings" )) );

    // constant access
	static String getString(String symbolicName) {
		return loader.get(symbolicName);
	}
	static String formatWithArray(String symbolicName, Object[] args) {
		return loader.format(symbolicName, args);
	}
	static String formatWithOne(String symbolicName, Object arg0) {
		return loader.format(symbolicName, arg0);
	}
	static String formatWithTwo(String symbolicName, Object arg0, Object arg1) {
		return loader.format(symbolicName, arg0, arg1);
	}
	static String formatWithThree(String symbolicName, Object arg0, Object arg1, Object arg2) {
		return loader.format(symbolicName, arg0, arg1, arg2);
	}
	static String formatWithFour(String symbolicName, Object arg0, Object arg1, Object arg2, Object arg3) {
		return loader.format(symbolicName, arg0, arg1, arg2, arg3);
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original message, so it can be called from a static field initializer.
     */
    static Class classForName( String className )
    {
        try {
            return (Class.forName( className ));
        }
        catch( ClassNotFoundException ex ) {
            throw (new NoClassDefFoundError( ex.getMessage()));
        }
    }
}
