/*
 * Fetches message texts by ID through one shared NdStringsLoader and fills placeholders using the
 * loader's format overloads, with one to four arguments or an array. The helper uses getString and
 * formatOne for its validation messages.
 */
package com.quarilix.template.metaphor.dectable.tablefilters;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    
    static String getString( String messageID )
    {
	    final String result = loader.get( messageID );
	    return result;
	}

    static String formatArray( String messageID, Object[] args )
    {
		final String result = loader.format( messageID, args );
		return result;
    }
    
    static String formatOne( String messageID, Object arg )
	{
		final String result = loader.format( messageID, arg );
		return result;
	}
	
    static String formatTwo( String messageID, Object arg1, Object arg2 )
	{
		final String result = loader.format( messageID, arg1, arg2 );
		return result;
	}
			
	static String formatThree( String messageID, Object arg1, Object arg2, Object arg3 )
	{
		final String result = loader.format( messageID, arg1, arg2, arg3 );
		return result;
	}
	
	static String formatFour( String messageID, Object arg1, Object arg2, Object arg3, Object arg4 )
	{
		final String result = loader.format( messageID, arg1, arg2, arg3, arg4 );
		return result;
	}
	
	/**
	 * The loader is created during class initialization with this class's Class object, which
	 * classForName resolves and ndStringsClass caches.
	 */
	static private NdStringsLoader loader =  new NdStringsLoader( NdStrings.ndStringsClass == null ? ( NdStrings.ndStringsClass = classForName( "com.quarilix.template.metaphor.dectable.tablefilters.NdStrings" ) ) : NdStrings.ndStringsClass );
	static Class ndStringsClass;


    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so the static field
     * initializer above needs no checked-exception handling.
     */
    static Class classForName( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException ex )
        {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }
}
