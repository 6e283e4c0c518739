/*
 * Gives package code access to localized strings and formatted messages through one shared
 * NdStringsLoader keyed to this class. Each method forwards to the loader, and the format variants
 * differ only in how many arguments they pass.
 */
package com.quarilix.template.introspector;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
  /**
   * Resolves this class by name and caches it in ndStringsClass during static initialization.
   * Because that field has no initializer of its own, the value stored here is not overwritten
   * afterwards.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.ndStringsClass != null ? NdStrings.ndStringsClass : (NdStrings.ndStringsClass = loadClass("com.quarilix.template.introspector.NdStrings")));

  static Class ndStringsClass;

  static String get(String name)
  {
    return loader.get(name);
  }

  static String formatArgs(String name, Object args[])
  {
    return loader.format(name, args);
  }

  static String formatOne(String name, Object arg1)
  {
    return loader.format(name, arg1);
  }

  static String formatTwo(String name, Object arg1, Object arg2)
  {
    return loader.format(name, arg1, arg2);
  }

  static String formatThree(String name, Object arg1, Object arg2, Object arg3)
  {
    return loader.format(name, arg1, arg2, arg3);
  }

  static String formatFour(String name, Object arg1, Object arg2, Object arg3, Object arg4)
  {
    return loader.format(name, arg1, arg2, arg3, arg4);
  }

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError so the static initializer needs
   * no try block.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
