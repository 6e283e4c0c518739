/*
 * Static front for this package's message resources. One NdStringsLoader, created when the class
 * loads, serves key lookups and formatting with zero to four arguments or with an array.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
   private static NdStringsLoader loader;
   static Class ndStringsClass;

   /**
    * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so the
    * static initializer needs no checked handler.
    */
   static Class class$(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   static String getString(String key) {
      return loader.get(key);
   }

   static String formatArray(String key, Object[] args) {
      return loader.format(key, args);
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

   static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
      return loader.format(key, arg0, arg1, arg2, arg3);
   }

   static {
      // Resolves NdStrings itself, caching it in ndStringsClass, before building the loader; every
      // static method depends on this initializer having run.
      loader = new NdStringsLoader(ndStringsClass == null ? (ndStringsClass = class$("com.quarilix.template.repository.objects.bom.NdStrings")) : ndStringsClass);
   }
}
