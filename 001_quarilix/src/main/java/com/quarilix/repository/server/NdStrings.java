/*
 * Returns localized strings by id and formats messages with one to four arguments or an array, all
 * through a single NdStringsLoader built for this class in the static initializer. classForName
 * resolves a class by name and turns a missing class into an error.
 */
package com.quarilix.repository.server;

import com.quarilix.util.NdStringsLoader;

/**
 * Utility class for loading localized Strings
 */

class NdStrings {

  /**
   * cachedClass is still null when this initializer runs, so classForName is called once and its
   * result is stored in cachedClass.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.cachedClass == null ? (NdStrings.cachedClass = classForName("com.quarilix.repository.server.NdStrings")) : NdStrings.cachedClass);
  static Class cachedClass;

  static String getString(String id) {
    return loader.get(id);
  }

  static String formatString(String s, Object aobj[]) {
    return loader.format(s, aobj);
  }

  static String formatString(String s, Object obj) {
    return loader.format(s, obj);
  }

  static String formatString(String s, Object obj, Object obj1) {
    return loader.format(s, obj, obj1);
  }

  static String formatString(String s, Object obj, Object obj1, Object obj2) {
    return loader.format(s, obj, obj1, obj2);
  }

  static String formatString(String s, Object obj, Object obj1, Object obj2,
                             Object obj3) {
    return loader.format(s, obj, obj1, obj2, obj3);
  }

  /**
   * The checked ClassNotFoundException is rethrown as an unchecked error, so it can be used inside
   * a field initializer.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
