/*
 * Package-level access to localized message strings by key, through one shared NdStringsLoader
 * built for this class. The static initializer resolves the class object by name and creates the
 * loader once, when the class loads. Each getter and formatter then hands its key, plus one to
 * four arguments or an array, straight to that loader.
 */
package com.quarilix.template.repository.objects.xml;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
  static Class ndStringsClass;
  private static NdStringsLoader loader;

  static {
    if (ndStringsClass == null) {
      ndStringsClass = loadClass("com.quarilix.template.repository.objects.xml.NdStrings");
    }
    loader = new NdStringsLoader(ndStringsClass);
  }

  static String getString(String key) {
    return loader.get(key);
  }

  static String formatArgs(String key, Object[] args) {
    return loader.format(key, args);
  }

  static String formatString1(String key, Object arg1) {
    return loader.format(key, arg1);
  }

  static String formatString2(String key, Object arg1, Object arg2) {
    return loader.format(key, arg1, arg2);
  }

  static String formatString3(String key, Object arg1, Object arg2, Object arg3) {
    return loader.format(key, arg1, arg2, arg3);
  }

  static String formatString4(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
    return loader.format(key, arg1, arg2, arg3, arg4);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is rethrown as an Error, so class initialization fails instead of leaving
      // the loader null.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
