/*
 * Supplies this package's text by message id: plain lookups go to the shared NdStringsLoader's
 * get, and lookups with arguments go to its format overloads. The loader is built during class
 * initialization from this class's own Class object. At that moment stringsClass still holds its
 * default null, so classForName resolves the class and stores it. Because that field has no
 * initializer, the stored value is not reset afterwards.
 */
package com.quarilix.template.repository.base;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
	private static NdStringsLoader loader =
	    new NdStringsLoader( NdStrings.stringsClass != null ? NdStrings.stringsClass :
		    ( stringsClass = classForName( "com.quarilix.template.repository.base.NdStrings" ) ) );

	static String getString( String id ) { return loader.get( id ); }
	
	static String getFormatted( String id, Object[] args ) { return loader.format( id, args ); }
	
	static String getFormatted( String id, Object arg ) { return loader.format( id, arg ); }
	
	static String getFormatted( String id, Object arg0, Object arg1 ) { return loader.format( id, arg0, arg1 ); }
	
	static String getFormatted( String id, Object arg0, Object arg1, Object arg2 ) { return loader.format( id, arg0, arg1, arg2 ); }
	
	static String getFormatted( String id, Object arg0, Object arg1, Object arg2, Object arg3 ) { return loader.format( id, arg0, arg1, arg2, arg3 ); }
	
	static Class classForName( String name ) {
		 try {
			  return Class.forName( name );
		 } catch( java.lang.ClassNotFoundException e ) {
			  throw new NoClassDefFoundError( e.getMessage() );
		 }
	}
	
	static Class stringsClass;
}
