package com.quarilix.template.repository.objects.group;

import com.quarilix.util.NdStringsLoader;

/**
 * Strings for resource files.
 */
class NdStrings
{

  /**
   * Loader of resource strings.
   */
  private static NdStringsLoader loader = new NdStringsLoader (
      NdStrings.ndStringsClass == null ? ( NdStrings.ndStringsClass = classForName ( "com.quarilix.template.repository.objects.group.NdStrings" ) )
          : NdStrings.ndStringsClass);

  /**
   * Value for a temporary variable used to store the reference to the class when
   * the class is being loaded for the first time.
   */
  static Class ndStringsClass;

  /**
   * Returns the value of the string for the given key.
   * 
   * @param key
   *          The identifier of the string.
   * @return String corresponding to the specified identifier.
   */
  static String getString ( String key )
  {
    return loader.get ( key );
  }

  /**
   * Returns the formatted string.
   * 
   * @param key
   *          The identifier of the string.
   * @param values
   *          The array of values to use for string formatting.
   * @return formatted string.
   */
  static String formatWithArray ( String key, Object [] values )
  {
    return loader.format ( key, values );
  }

  /**
   * Returns the formatted string.
   * 
   * @param key
   *          The identifier of the string.
   * @param value1
   *          The value to use for the first format token.
   * @return formatted string.
   */
  static String formatWithOne ( String key, Object value1 )
  {
    return loader.format ( key, value1 );
  }

  /**
   * Returns the formatted string.
   * 
   * @param key
   *          The identifier of the string.
   * @param value1
   *          The value to use for the first format token.
   * @param value2
   *          The value to use for the second format token.
   * @return formatted string.
   */
  static String formatWithTwo ( String key, Object value1, Object value2 )
  {
    return loader.format ( key, value1, value2 );
  }

  /**
   * Returns the formatted string.
   * 
   * @param key
   *          The identifier of the string.
   * @param value1
   *          The value to use for the first format token.
   * @param value2
   *          The value to use for the second format token.
   * @param value3
   *          The value to use for the third format token.
   * @return formatted string.
   */
  static String formatWithThree ( String key, Object value1, Object value2,
      Object value3 )
  {
    return loader.format ( key, value1, value2, value3 );
  }

  /**
   * Returns the formatted string.
   * 
   * @param key
   *          The identifier of the string.
   * @param value1
   *          The value to use for the first format token.
   * @param value2
   *          The value to use for the second format token.
   * @param value3
   *          The value to use for the third format token.
   * @param value4
   *          The value to use for the fourth format token.
   * @return formatted string.
   */
  static String formatWithFour ( String key, Object value1, Object value2,
      Object value3, Object value4 )
  {
    return loader.format ( key, value1, value2, value3, value4 );
  }

  /**
   * Returns the class object for the specified class. A missing class is
   * reported as a NoClassDefFoundError.
   * 
   * @param name
   *          The name of the class to return a class object for.
   * @return Class object corresponding to the specified class name.
   */
  static Class classForName ( String name )
  {
    try
    {
      // When this is used by the loader field's initializer, NdStrings is still being initialized.
      // The result is cached in ndStringsClass, and that field has no initializer of its own, so
      // later steps of class initialization do not reset it to null.
      return Class.forName ( name );
    }
    catch ( ClassNotFoundException e )
    {
      // A static field initializer cannot throw a checked exception, so the ClassNotFoundException
      // becomes an Error. Only its message is kept, not the exception itself as cause.
      throw new NoClassDefFoundError ( e.getMessage ( ) );
    }
  }
}
