/*
 * Looks up the package's message texts by key, optionally filling in one to four arguments,
 * through one shared NdStringsLoader built when the class initializes. The loader gets this class
 * as its Class object, which is resolved by name once and kept in stringsClass.
 */
package com.quarilix.repository.local;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
  /**
   * stringsClass is still null while this initializer runs, so loadClass resolves this class by
   * name and stores it before the loader is built.
   */
  static private NdStringsLoader messages = new NdStringsLoader(NdStrings.stringsClass == null ? (NdStrings.stringsClass = loadClass("com.quarilix.repository.local.NdStrings")) : NdStrings.stringsClass);
  static Class stringsClass;

  static String getString(String key)
  {
    return messages.get(key);
  }

  static String getStringWithArgs(String key, Object[] arguments)
  {
    return messages.format(key, arguments);
  }

  static String getStringWithArg(String key, Object argument)
  {
    return messages.format(key, argument);
  }

  static String getStringWithTwoArgs(String key, Object argument1, Object argument2)
  {
    return messages.format(key, argument1, argument2);
  }

  static String getStringWithThreeArgs(String key, Object argument1, Object argument2, Object argument3)
  {
    return messages.format(key, argument1, argument2, argument3);
  }

  static String getStringWithFourArgs(String key, Object argument1, Object argument2, Object argument3, Object argument4)
  {
    return messages.format(key, argument1, argument2, argument3, argument4);
  }

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an error rather than a checked exception, so it surfaces while
      // this class initializes.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Formats exactly as getStringWithTwoArgs does.
   */
  static String getString(String key, Object arg1, Object arg2) {
    return messages.format(key, arg1, arg2);
  }
}
