package com.quarilix.template.repository.query.checker;

import com.quarilix.util.NdStringsLoader;

/**
 * String accessor class. Used to fetch and format strings
 * by name through a NdStringsLoader.
 */
class NdStrings {
  
  /**
   * This is filled by the loader initializer below during class initialization and reused
   * afterwards.
   */
  static Class ndStringsClass;


  /**
   * The loader is bound to this class, resolved by its fully qualified name. Renaming or moving
   * the class requires updating this string, or class initialization fails.
   */
  private static NdStringsLoader loader = 
   new NdStringsLoader( ndStringsClass == null ? ( ndStringsClass = classForName( "com.quarilix.template.repository.query.checker.NdStrings" ) ) : ndStringsClass );

  /**
   * Get a string, given name
   * 
   * @param name the name
   * @return the string
   */
  static String getString( String name ) {
    return loader.get( name );
  }


  /**
   * Format a string with any array of arguments, given name
   * @param name the name
   * @param args the args
   * @return the string
   */
  static String formatArgs( String name, Object[] args ) {
    return loader.format( name, args );
  }


  /**
   * Format a string replacing 1 argument 
   * 
   * @param name the name
   * @param arg the arg
   * @return the string
   */
  static String formatOne( String name, Object arg ) {
    return loader.format( name, arg );
  }


  /**
   * Format a string replacing 2 argument 
   * 
   * @param name the name
   * @param arg the arg
   * @param arg1 the arg1
   * @return the string
   */
  static String formatTwo( String name, Object arg, Object arg1 ) {
    return loader.format( name, arg, arg1 );
  }


  /**
   * Format a string replacing 3 argument 
   * 
   * @param name the name
   * @param arg the arg
   * @param arg1 the arg1
   * @param arg2 the arg2
   * @return the string
   */
  static String formatThree( String name,
    Object arg, Object arg1, Object arg2 ) {
    return loader.format( name, arg, arg1, arg2 );
  }


  /**
   * Format a string replacing 4 argument 
   * 
   * @param name the name
   * @param arg the arg
   * @param arg1 the arg1
   * @param arg2 the arg2
   * @param arg3 the arg3
   * @return the string
   */
  static String formatFour( String name,
    Object arg, Object arg1, Object arg2, Object arg3 ) {
    return loader.format( name, arg, arg1, arg2, arg3 );
  }


  /**
   * @param name the name
   * @return the class
   */
  static String formatWithOne( String name, Object arg ) {
    return loader.format( name, arg );
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      // A static field initializer cannot throw a checked exception, so a missing class is
      // rethrown as an Error. Only the original message is kept.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
