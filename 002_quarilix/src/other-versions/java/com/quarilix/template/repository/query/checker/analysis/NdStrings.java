/*
 * Gives the package static lookup and formatting of named strings through one shared
 * NdStringsLoader, with helpers for one to four arguments or for an argument array.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

   /**
    * The class reference is resolved by name and cached in ndStringsClass during static
    * initialisation, before the loader is first used.
    */
   private static NdStringsLoader loader = 
      new NdStringsLoader(NdStrings.ndStringsClass != null ? NdStrings.ndStringsClass :
         (NdStrings.ndStringsClass = NdStrings.classForName(
             "com.quarilix.template.repository.query.checker.analysis.NdStrings")));

   static Class ndStringsClass;

   static String getText(String name) {
      return loader.get(name);
   }

   static String formatArray(String name, Object[] args) {
      return loader.format(name,args);
   }

   static String formatOne(String name, Object arg) {
      return loader.format(name,arg);
   }

   static String formatTwo(String name, Object arg1, Object arg2) {
      return loader.format(name,arg1,arg2);
   }

   static String formatThree(String name, Object arg1, Object arg2, Object arg3) {
      return loader.format(name,arg1,arg2,arg3);
   }

   static String formatFour(String name, Object arg1, Object arg2, Object arg3, Object arg4) {
      return loader.format(name,arg1,arg2,arg3,arg4);
   }

   /**
    * A missing class surfaces as NoClassDefFoundError, an unchecked error, so the static
    * initialiser needs no checked-exception handling.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }
}
