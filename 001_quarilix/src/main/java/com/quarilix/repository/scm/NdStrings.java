/*
 * Package-private source of localized message strings for this package: one NdStringsLoader, keyed
 * by this class, serves every lookup, and the formatWith* methods pass a key and one to four
 * arguments, or an array, to its format method.
 */
package com.quarilix.repository.scm;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
  /**
   * Static fields initialize in textual order, so ndStringsClass is still null here; classForName
   * runs, and its result is cached in that field before the loader is built.
   */
  private static NdStringsLoader loader = new NdStringsLoader((NdStrings.ndStringsClass == null)?(NdStrings.ndStringsClass = classForName("com.quarilix.repository.scm.NdStrings")):NdStrings.ndStringsClass);  
  static Class ndStringsClass;

  static String getString(String key) {
      return loader.get(key);
  }

  static String formatWithArray(String key, Object[] arg) {
      return loader.format(key, arg);
  }

  static String formatWithOneArg(String key, Object arg) {
      return loader.format(key, arg);
  }

  static String formatWithTwoArgs(String key, Object arg1, Object arg2) {
      return loader.format(key, arg1, arg2);
  }

  static String formatWithThreeArgs(String key, Object arg1, Object arg2, Object arg3) {
      return loader.format(key, arg1, arg2, arg3);
  }

  static String formatWithFourArgs(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
      return loader.format(key, arg1, arg2, arg3, arg4);
  }

  static Class classForName(String fullyQualifiedName) {
    try {
      return Class.forName(fullyQualifiedName);
    } catch (ClassNotFoundException e) {
      // The checked exception is rethrown as an Error so it can escape the static field
      // initializer above.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
