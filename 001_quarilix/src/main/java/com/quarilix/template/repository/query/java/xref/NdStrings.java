/*
 * Lets package code look up and format localized strings through one NdStringsLoader, built for
 * this class when the class is initialized; every accessor delegates to that loader.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
  private static NdStringsLoader loader;

  static {
    Class locClass = null;
      // If ownClass is not yet set, the class is resolved by name and cached in ownClass before
      // the loader is built from it.
      if (NdStrings.ownClass == null) {
          ownClass = locClass =
              localClassForName("com.quarilix.template.repository.query.java.xref.NdStrings");
      }
      else {
         locClass = NdStrings.ownClass;
      }
    loader = new NdStringsLoader(locClass);
  }

  static String get(String aKey) {
    return loader.get(aKey);
  }

  /**
   * Same lookup as get, under a second name.
   */
  static String getString(String aKey) {
    return loader.get(aKey);
  }

  /**
   * Each format variant passes the key and its arguments unchanged to the matching loader.format
   * overload.
   */
  static String formatWithArray(String aKey, Object[] values) {
    return loader.format(aKey, values);
  }

  static String formatWithArg(String aKey, Object arg) {
    return loader.format(aKey, arg);
  }

  static String formatWithTwoArgs(String aKey, Object arg1, Object arg2) {
    return loader.format(aKey, arg1, arg2);
  }

  static String formatWithThreeArgs(String aKey, Object arg1, Object arg2,
                                    Object arg3) {
    return loader.format(aKey, arg1, arg2, arg3);
  }

  static String formatWithFourArgs(String aKey,
                                   Object arg1,
                                   Object arg2,
                                   Object arg3,
                                   Object arg4) {
    return loader.format(aKey, arg1, arg2, arg3, arg4);
  }

  /**
   * A missing class becomes NoClassDefFoundError, an unchecked error that keeps the exception's
   * message, so the static initializer can call this without a catch.
   */
  static Class localClassForName(String className) {
    Class theClass = null;;

    try {
      theClass = Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new java.lang.NoClassDefFoundError(ex.getMessage());
    }

    return theClass;
  }

  static Class ownClass;
}
