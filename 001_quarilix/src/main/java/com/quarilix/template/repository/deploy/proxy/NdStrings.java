/*
 * Looks up this package's messages by key through one shared NdStringsLoader: getMessage returns
 * the stored string, and the getMessageWith methods hand one to four arguments, or an array, to
 * the loader's format.
 */
package com.quarilix.template.repository.deploy.proxy;

import com.quarilix.util.NdStringsLoader;

/**
 * Strings for com.quarilix.template.repository.deploy.proxy
 */
class NdStrings {
   /**
    * Static initializers run in textual order, so cachedNdStringsClass, declared further down, is
    * still null here and loadClass fills it during class initialization.
    */
   static private NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.cachedNdStringsClass==null?(NdStrings.cachedNdStringsClass = loadClass("com.quarilix.template.repository.deploy.proxy.NdStrings")):NdStrings.cachedNdStringsClass);

   static String getMessage(String s) {
      return stringsLoader.get(s);
   }
   static String getMessageWithArgs(String s, Object[] arr) {
      return stringsLoader.format(s, arr);
   }
   static String getMessageWith1Arg(String s, Object o0) {
      return stringsLoader.format(s, o0);
   }
   static String getMessageWith2Args(String s, Object o0, Object o1) {
      return stringsLoader.format(s, o0, o1);
   }
   static String getMessageWith3Args(String s, Object o0, Object o1, Object o2) {
      return stringsLoader.format(s, o0, o1, o2);
   }
   static String getMessageWith4Args(String s, Object o0, Object o1, Object o2, Object o3) {
      return stringsLoader.format(s, o0, o1, o2, o3);
   }
    static Class cachedNdStringsClass;
   /**
    * A ClassNotFoundException becomes NoClassDefFoundError, so a failure surfaces while the class
    * initializes.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
