package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.util.NdStringsLoader;

/**
 * This class defines the *strings resource accessor* that provides a convenient way for classes
 * in the queries checker package to access their externalized strings.
 */

class NdStrings
{
	/**
	 *  *Resources loader* that provides access to the package's strings.
	 */
	 
	private static NdStringsLoader loader = new NdStringsLoader( ( NdStrings.cachedClass != null ? NdStrings.cachedClass
		                                                          : ( NdStrings.cachedClass = loadClass( "com.quarilix.template.repository.query.checker.analysis.NdStrings" ) ) ) );

	/**
	 * Used internally to cache the loaded class to avoid re-loading by loadClass().
	 */
	
	static Class cachedClass;

	/**
	 * Gets the String corresponding to the specified key.
	 * @param key key identifying the string in the bundle.
	 * @return the corresponding String.
	 */
	
	static String getString( String key )
	{
		return loader.get( key );
	}

	/**
	 *  Formats the String corresponding to the supplied String key using the supplied
	 *  arguments wrapped in an array of Object's.
	 *  @param key key identifying the String format.
	 *  @param args arguments supplied to the format method.
	 *  @return the formatted String.
	 */
	 
	static String formatArgs( String key, Object[ ] args )
	{
		return loader.format( key, args );		
	}
	
	/**
	 *  Formats the String corresponding to the supplied String key using the supplied
	 *  argument.
	 *  @param key key identifying the String format.
	 *  @param arg argument supplied to the format method.
	 *  @return the formatted String.
	 */
	 
	static String formatOne( String key, Object arg )
	{
		return loader.format( key, arg );		
	}
	
	/**
	 *  Formats the String corresponding to the supplied String key using the supplied arguments.
	 *  @param key key identifying the String format.
	 *  @param arg1 first argument supplied to the format method.
	 *  @param arg2 second argument supplied to the format method.
	 *  @return the formatted String.
	 */
	 
	static String formatTwo( String key, Object arg1, Object arg2 )
	{
		return loader.format( key, arg1, arg2 );		
	}
	
	/**
	 *  Formats the String corresponding to the supplied String key using the supplied arguments.
	 *  @param key key identifying the String format.
	 *  @param arg1 first argument supplied to the format method.
	 *  @param arg2 second argument supplied to the format method.
	 *  @param arg3 third argument supplied to the format method.
	 *  @return the formatted String.
	 */
	 
	static String formatThree( String key, Object arg1, Object arg2, Object arg3 )
	{
		return loader.format( key, arg1, arg2, arg3 );		
	}
	
	/**
	 *  Formats the String corresponding to the supplied String key using the supplied arguments.
	 *  @param key key identifying the String format.
	 *  @param arg1 first argument supplied to the format method.
	 *  @param arg2 second argument supplied to the format method.
	 *  @param arg3 third argument supplied to the format method.
	 *  @param arg4 fourth argument supplied to the format method.
	 *  @return the formatted String.
	 */
	 
	static String formatFour( String key, Object arg1, Object arg2, Object arg3, Object arg4 )
	{
		return loader.format( key, arg1, arg2, arg3, arg4 );		
	}

	/**
	 * Load a Class with the supplied name and return the Class object corresponding
	 * to that name.
	 * @param name class name to check and use to load the class.
	 * @return Class object loaded using the supplied name.
	 */
    
	static Class loadClass( String name )
	{
		// This is called from the initializer of loader while NdStrings is still being
		// initialized. cachedClass has no initializer of its own, so the value stored then is
		// kept. Writing "= null" on that field would clear it afterwards.
		Class myClass = null;
		
		try
		{
			// This thread is already initializing the class, so the initialization that
			// Class.forName requests returns at once instead of running the static initializers
			// again.
			myClass = Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			// An Error thrown from a static initializer is not wrapped in
			// ExceptionInInitializerError. This therefore propagates unchanged and leaves
			// NdStrings unusable.
			throw new NoClassDefFoundError( e.getMessage( ) );
		}
		
		return myClass;
	}
}
