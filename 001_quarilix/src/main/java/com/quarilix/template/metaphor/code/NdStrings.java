/*
 * Looks up text strings by key through one static NdStringsLoader built with this class's Class
 * object. The format methods pass the key and one to four arguments, or an array, to the loader's
 * format.
 */
package com.quarilix.template.metaphor.code;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

  /**
   * Runs at class initialization and stores the looked-up Class in ndStringsClass. That field has
   * no initializer of its own, so the value stored here is not overwritten when its later
   * declaration is reached.
   */
  private static NdStringsLoader loader = new NdStringsLoader(NdStrings.ndStringsClass == null ? (NdStrings.ndStringsClass = classForName("com.quarilix.template.metaphor.code.NdStrings")) : NdStrings.ndStringsClass);

    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static String getString(String key) {
    return loader.get(key);
  }

  static String formatWithArray(String key, Object[] params) {
    return loader.format(key, params);
  }


  static String formatWithArg(String key, Object param) {
    return loader.format(key, param);
  }


  static String formatWithTwoArgs(String key, Object param1, Object param2) {
    return loader.format(key, param1, param2);
  }


  static String formatWithThreeArgs(String key, Object param1, Object param2, Object param3) {
    return loader.format(key, param1, param2, param3);
  }


  static String formatWithFourArgs(String key, Object param1, Object param2, Object param3, Object param4) {
    return loader.format(key, param1, param2, param3, param4);
  }

    static Class ndStringsClass;

}
