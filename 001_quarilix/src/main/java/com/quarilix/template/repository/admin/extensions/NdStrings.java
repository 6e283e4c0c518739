/*
 * Gives the package's code localized text by resource name, as a plain lookup or formatted with
 * one to four parameters or an array, all served by one loader bound to this class.
 */
package com.quarilix.template.repository.admin.extensions;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

  /**
   * Built once when the class initializes, reusing cachedClass if it is already set and otherwise
   * resolving this class by name and storing it there.
   */
  private static NdStringsLoader loader =
      new NdStringsLoader(NdStrings.cachedClass != null ? NdStrings.cachedClass :
      (NdStrings.cachedClass = classForName("com.quarilix.template.repository.admin.extensions.NdStrings")));

  static String lookup(String resourceName) {
    return loader.get(resourceName);
  }

  static String formatArray(String resourceName, Object[] parameters) {
    return loader.format(resourceName, parameters);
  }

  static String formatOne(String resourceName, Object parm1) {
    return loader.format(resourceName, parm1);
  }

  static String formatTwo(String resourceName, Object parm1, Object parm2) {
    return loader.format(resourceName, parm1, parm2);
  }

  static String formatThree(String resourceName, Object parm1, Object parm2, Object parm3) {
    return loader.format(resourceName, parm1, parm2, parm3);
  }

  static String formatFour(String resourceName, Object parm1, Object parm2, Object parm3, Object parm4) {
    return loader.format(resourceName, parm1, parm2, parm3, parm4);
  }

  static Class cachedClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError, so it surfaces as an error during class
   * initialization rather than as a checked exception.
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
