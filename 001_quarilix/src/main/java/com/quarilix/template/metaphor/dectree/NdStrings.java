/*
 * Package-private helpers that look up and format this package's message strings through one
 * shared NdStringsLoader bound to this class, created when the class loads.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.util.NdStringsLoader;

/**
 * Looks up and formats the strings of this package.
 */
public class NdStrings {

  private static NdStringsLoader messages = new NdStringsLoader(NdStrings.class);

  static String get(String key) {
    return messages.get(key);
  }

  static String formatWithArgs(String key, Object[] arguments) {
    return messages.format(key, arguments);
  }

  /**
   * The fixed-arity variants pass their arguments straight to the loader's matching format
   * overload rather than wrapping them in an array.
   */
  static String formatWithOne(String key, Object one) {
    return messages.format(key, one);
  }

  static String formatWithTwo(String key, Object one, Object two) {
    return messages.format(key, one, two);
  }

  static String formatWithThree(String key, Object one, Object two, Object three) {
    return messages.format(key, one, two, three);
  }

  static String formatWithFour(String key, Object one, Object two, Object three, Object four) {
    return messages.format(key, one, two, three, four);
  }
}
