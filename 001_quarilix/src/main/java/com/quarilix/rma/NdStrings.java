package com.quarilix.rma;

import com.quarilix.util.NdStringsLoader;

/**
 *  Java resource bundle access.
 */
class NdStrings {

   /**
    * The loader is built once, when the class is initialised, and is bound to this class. The
    * class object is cached in ndStringsClass, so the lookup by name runs only when that field is
    * still null.
    */
   private static NdStringsLoader loader =
      new NdStringsLoader(NdStrings.ndStringsClass == null
                            ? (ndStringsClass = classForName("com.quarilix.rma.NdStrings"))
                            : NdStrings.ndStringsClass);

   /**
    *  Retrieves the string corresponding to the key.
    */
   static String getString(String key) {
      return loader.get(key);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied arguments.
    *
    */
   static String formatArgs(String key, Object[] args) {
      return loader.format(key, args);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied argument.
    *
    */
   static String formatOne(String key, Object p1) {
      return loader.format(key, p1);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied arguments.
    *
    */
   static String formatTwo(String key, Object p1, Object p2) {
      return loader.format(key, p1, p2);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied arguments.
    *
    */
   static String formatThree(String key, Object p1, Object p2, Object p3) {
      return loader.format(key, p1, p2, p3);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied arguments.
    *
    */
   static String formatFour(String key, Object p1, Object p2, Object p3, Object p4) {
      return loader.format(key, p1, p2, p3, p4);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied arguments.
    *
    */
   static String formatFive(String key, Object p1, Object p2, Object p3, Object p4, Object p5) {
      return loader.format(key, p1, p2, p3, p4, p5);
   }

   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied argument.
    *
    */
   static String format(String key, Object p1) {
      return loader.format(key, p1);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied argument.
    *
    */
   static String formatWithArg(String key, Object p1) {
      return loader.format(key, p1);
   }
   /**
    *  Retrieve the string corresponding to the key, and format it with
    *  the supplied arguments.
    *
    */
   static String formatWithTwoArgs(String key, Object p1, Object p2) {
      return loader.format(key, p1, p2);
   }

  static Class ndStringsClass;

	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so static initialisers can
	 * call this without a try block. The message of the ClassNotFoundException is kept.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
