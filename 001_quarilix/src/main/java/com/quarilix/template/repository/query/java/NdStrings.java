/*
 * Serves localized strings to this package's classes through one static loader. The loader is
 * created once, during class initialization, from this class's own Class object. Each lookup and
 * format helper passes its id and one to four arguments, or an array, straight to that loader.
 */
package com.quarilix.template.repository.query.java;

import com.quarilix.util.NdStringsLoader;

/**
 * Localized strings for this package.
 */
class NdStrings
{
  /**
   * Loader for the string resources of this package
   */
  private static NdStringsLoader loader = new NdStringsLoader( NdStrings.classCache == null
                                                                ? NdStrings.classCache = classForName( "com.quarilix.template.repository.query.java.NdStrings" )
                                                                : NdStrings.classCache
                                                             );

  /**
   * Has no initializer, so it is null when the loader's initializer runs; that initializer fills
   * it through classForName.
   */
  static Class classCache;

  static String getString( String id )
  {
    return loader.get( id );
  }

  /**
   * Use this form when a message needs more than four parameters or builds its parameters at run
   * time.
   */
  static String formatWithArray( String id,
                                 Object [] fmtParams
                               )
  {
    return loader.format( id, fmtParams );
  }

  static String formatWithOne( String id,
                               Object param1
                             )
  {
    return loader.format( id, param1 );
  }

  static String formatWithTwo( String id,
                               Object param1,
                               Object param2
                             )
  {
    return loader.format( id, param1, param2 );
  }

  static String formatWithThree( String id,
                                 Object param1,
                                 Object param2,
                                 Object param3
                               )
  {
    return loader.format( id, param1, param2, param3 );
  }

  static String formatWithFour( String id,
                                Object param1,
                                Object param2,
                                Object param3,
                                Object param4
                              )
  {
    return loader.format( id, param1, param2, param3, param4 );
  }

  /**
   * Loads a class for the static members of this class.
   */
  static Class classForName( String className )
  {
    try
    {
      // A missing class is rethrown as NoClassDefFoundError, an unchecked Error, so the static
      // initializer above needs no try block. Only the message of the original exception is kept,
      // not the exception as cause.
      return Class.forName( className );
    }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

}
