/*
 * Gives classes in this package static, package-private access to strings looked up by key through
 * one shared NdStringsLoader built for this class. getString forwards a key to the loader's get.
 * The format methods forward the key with one to four arguments, or an array, to the loader's
 * format.
 */
package com.quarilix.template.metaphor;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  /**
   * Runs during static initialization: metaphorStringsClass is still null here, so loadClass
   * resolves this class by name before the loader is built.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.metaphorStringsClass == null
      ? (NdStrings.metaphorStringsClass = loadClass("com.quarilix.template.metaphor.NdStrings"))
      : NdStrings.metaphorStringsClass);

  static String getString(String key) {
    return loader.get(key);
  }

  static String formatWithArray(String key, Object[] vals) {
    return loader.format(key, vals);
  }

  static String formatWithArg(String key, Object val) {
    return loader.format(key, val);
  }

  static String formatWith2Args(String key, Object val1, Object val2) {
    return loader.format(key, val1, val2);
  }

  static String formatWith3Args(String key, Object val1, Object val2, Object val3) {
    return loader.format(key, val1, val2, val3);
  }

  static String formatWith4Args(String key, Object val1, Object val2,
      Object val3, Object val4) {
    return loader.format(key, val1, val2, val3, val4);
  }

  /*
   * Loads a class by name, turning a missing class into an error.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }

  }

  /**
   * Filled by the loader field's initializer, which reads it while it is still null.
   */
  static Class metaphorStringsClass;
}
