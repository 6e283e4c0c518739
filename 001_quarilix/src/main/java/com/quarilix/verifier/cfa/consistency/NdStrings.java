/*
 * Gives this package static access to its message strings. A single loader bound to NdStrings
 * looks up a string by key, or formats it with an array or with one to four arguments.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
  /**
   * One loader is created when the class loads and is shared by all calls.
   */
  private static NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);

  static String getMessage(String key)
  {
    return stringsLoader.get(key);
  }

  static String formatArray(String key, Object[] parm)
  {
    return stringsLoader.format(key, parm);
  }

  static String formatSingle(String key, Object parm1)
  {
    return stringsLoader.format(key, parm1);
  }

  static String formatPair(String key, Object parm1, Object parm2)
  {
    return stringsLoader.format(key, parm1, parm2);
  }

  static String formatTriple(String key, Object parm1, Object parm2, Object parm3)
  {
    return stringsLoader.format(key, parm1, parm2, parm3);
  }

  static String formatQuad(String key, Object parm1, Object parm2, Object parm3, Object parm4)
  {
    return stringsLoader.format(key, parm1, parm2, parm3, parm4);
  }
}
