/*
 * Looks up message strings by key through a single NdStringsLoader built once when the class
 * loads, and formats them with one to four arguments or an argument array.
 */
package com.quarilix.template.repository.query;

import com.quarilix.util.NdStringsLoader;

class NdStrings  {
    private static NdStringsLoader loader;

    static {
      // The loader is keyed by the Class object that getStringsClass resolves by name.
      loader = new NdStringsLoader(NdStrings.getStringsClass());
    }

    static Class stringsClass;
    
    static String get(String key) {
      return loader.get(key);
    }

    static String formatArgs(String key, Object[] arguments) {
      return loader.format(key, arguments);
    }

    static String formatOne(String key, Object arg0) {
      return loader.format(key, arg0);
    }

    static String formatTwo(String key, Object arg0, Object arg1) {
      return loader.format(key, arg0, arg1);
    }

    static String formatThree(String key, Object arg0, Object arg1, Object arg2) {
      return loader.format(key, arg0, arg1, arg2);
    }

    static String formatFour(String key, Object arg0, Object arg1, Object arg2,
      Object arg3) {
      return loader.format(key, arg0, arg1, arg2, arg3);
    }

    private static Class getStringsClass() {
      // Caches the class in stringsClass after the first lookup so later calls skip Class.forName.
      return stringsClass != null ? stringsClass:
             (stringsClass = loadClass("com.quarilix.template.repository.query.NdStrings"));
    }

    private static Class loadClass(String className) {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
        // Turns the checked ClassNotFoundException into an error keeping its message, so callers
        // declare nothing.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
}
