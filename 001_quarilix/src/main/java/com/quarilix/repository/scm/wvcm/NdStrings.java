/*
 * Looks up localized messages for this package through one shared NdStringsLoader bound to the
 * NdStrings class. get returns a message by id, and the format methods substitute zero-based
 * argument lists into a named message.
 */
package com.quarilix.repository.scm.wvcm;

import com.quarilix.util.NdStringsLoader;

class NdStrings 
{
   static Class loaderClass;
   /**
    * loaderClass has no initializer of its own, so it is still null here and the class is loaded
    * by name before the loader is built.
    */
   private static NdStringsLoader loader = new NdStringsLoader((loaderClass==null ? (loaderClass=NdStrings.classForName("com.quarilix.repository.scm.wvcm.NdStrings")) : loaderClass));

   static String get(String aID) { return loader.get(aID); }
   static String formatArgs(String aResourceName, Object[] args) { return loader.format(aResourceName, args); }
   static String formatOne(String aResourceName, Object anArg0) { return loader.format(aResourceName, anArg0); }
   static String formatTwoArgs(String aResourceName, Object anArg0, Object anArg1) { return loader.format(aResourceName, anArg0, anArg1); }
   static String formatThreeArgs(String aResourceName, Object anArg0, Object anArg1, Object anArg2) { return loader.format(aResourceName, anArg0, anArg1, anArg2); }
   static String formatFourArgs(String aResourceName, Object anArg0, Object anArg1, Object anArg2, Object anArg3) { return loader.format(aResourceName, anArg0, anArg1, anArg2, anArg3); }

   static Class classForName(String aClassName) {
      // Turns a ClassNotFoundException into an Error, so a failure here happens during class
      // initialization rather than being reported to a caller.
      try { return Class.forName(aClassName); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
   }

    static String formatOneArg(String key, Object arg1) {
        return loader.format(key, arg1);
    }

    /**
     * Same behaviour as formatOneArg and formatOne; all three pass one argument to the loader.
     */
    static String getString(String key, Object arg1) {
        return loader.format(key, arg1);
    }
}
