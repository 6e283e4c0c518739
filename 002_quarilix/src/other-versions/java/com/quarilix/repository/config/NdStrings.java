/*
 * Package-level access to localized message strings. A static NdStringsLoader tied to this class
 * looks up a text by key, or formats it with an argument array or with one to four arguments.
 */
package com.quarilix.repository.config;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
   private static NdStringsLoader stringsLoader;

   static String getString(String key) {
      return stringsLoader.get(key);
   }

   static String formatArgs(String key, Object[] args) {
      return stringsLoader.format(key, args);
   }

   static String formatOne(String key, Object o1) {
      return stringsLoader.format(key, o1);
   }

   static String formatTwo(String key, Object o1, Object o2) {
      return stringsLoader.format(key, o1, o2);
   }

   static String formatThree(String key, Object o1, Object o2, Object o3) {
      return stringsLoader.format(key, o1, o2, o3);
   }

   static String formatFour(String key, Object o1, Object o2, Object o3, Object o4) {
      return stringsLoader.format(key, o1, o2, o3, o4);
   }

   static {
      // Runs once when the class is first initialized, so stringsLoader is set before any helper
      // can read it.
      stringsLoader = new NdStringsLoader(NdStrings.class);
   }
}
