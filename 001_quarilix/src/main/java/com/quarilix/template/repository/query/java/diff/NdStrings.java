/*
 * Gives the package's code, such as the traversal engine's exception messages, its text by message
 * id, passing each lookup or format call with its one to four tokens to a single shared
 * NdStringsLoader.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.util.NdStringsLoader;

class NdStrings 
{  
	static Class stringsClass;

	/**
	 * Built once when the class initializes; stringsClass is still null then, so loadClass
	 * resolves this class by name to give the loader.
	 */
	private static NdStringsLoader loader =
		new NdStringsLoader ( 
			stringsClass != null ? 
			stringsClass : (	stringsClass = loadClass(  
			    "com.quarilix.template.repository.query.java.diff.NdStrings" ) )
		);

	static String getString( String id )
	{
		return loader.get(id);
	}

	static String formatArray( String id, Object[] tokens )
	{
		return loader.format( id, tokens );
	}

	static String formatSingle( String id, Object token1 )
	{
		return loader.format( id, token1 );
	}

	static String formatPair( String id, Object token1, Object token2 )
	{
		return loader.format( id, token1, token2 );
	}

	static String formatTriple
		( String id, Object token1, Object token2, Object token3 )
	{
		return loader.format( id, token1, token2, token3 );
	}

	static String formatQuad( String id, Object token1, Object token2,
		Object token3, Object token4 )
	{
		return loader.format( id, token1, token2, token3, token4 );
	}
	
	 /**
	  * A missing class is rethrown as NoClassDefFoundError, which is unchecked, so the static
	  * initializer and callers need no throws clause.
	  */
	 static Class loadClass( String targetClass )
	  {
		try
		{
			return Class.forName( targetClass );
		}
		catch( ClassNotFoundException exc )
		{
			throw new NoClassDefFoundError( exc.getMessage() );
		}
	  }
  
}
