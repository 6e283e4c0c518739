/*
 * Supplies the action package's text by message id. Plain lookups are passed to
 * NdStringsLoader.get and argument lists to its format overloads. The loader is created during
 * class initialization, when stringsClass is still null, so classForName resolves this class and
 * caches it in that field. A missing class turns into NoClassDefFoundError, because
 * ClassNotFoundException is checked and cannot escape a static initializer.
 */
package com.quarilix.template.repository.action;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    private static NdStringsLoader loader =
     new NdStringsLoader( NdStrings.stringsClass != null ? NdStrings.stringsClass :
         ( stringsClass = classForName( "com.quarilix.template.repository.action.NdStrings" ) ) );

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
