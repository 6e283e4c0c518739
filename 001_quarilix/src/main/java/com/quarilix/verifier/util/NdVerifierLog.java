package com.quarilix.verifier.util;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdLocalizedConstants;

import java.util.HashSet;
import java.util.Set;

/**
  * Logging services for Verifier
  *
  */
public class NdVerifierLog
{
  // ----- static fields

  private static boolean errorLogEnabled = true;
  /**
   * Errors are logged by default, while trace and warnings stay off until a category is enabled.
   */
  private static boolean traceLogEnabled = false;
  private static boolean warningLogEnabled = false;

  private static Set traceCategories = new HashSet();
  private static Set warningCategories = new HashSet();

  /**
   * This stays null until setLogger is called. An enabled logError or logWarning before then
   * throws NullPointerException.
   */
  private static NdVerifierLogger logger;

  // ----- error methods

  /**
   * Log an error to the current log
   *
   * @param category the category of the error
   * @param msg the message to be logged out
   */
  public static void logError(String category, String msg)
  {
    // category is ignored for errors. Only the global flag decides.
    if (isErrorEnabled(category))
      logger.logError(category, msg);
  }

  /**
   * Log an error to the current log
   *
   * @param category the category of the error
   * @param msg the message to be logged out
   * @param t throwable to be logged
   */
  public static void logError(String category, String msg, Throwable t)
  {
    if (isErrorEnabled(category))
      logger.logError(category, msg, t);
  }

  public static void setLogger(NdVerifierLogger newLogger)
  {
    NdBaseObject.advAssertNonNull(newLogger);
    logger = newLogger;
  }

  /**
   * Enable error logging
   *
   * @param enabled enable / disable error logging
   */
  public static void setErrorLogEnabled(boolean enabled)
  {
    errorLogEnabled = enabled;
  }

  /**
   * Determine if error logging is enabled
   *
   * @param category the category of the error
   * @return boolean true if error logging is enabled
   */
  public static boolean isErrorEnabled(String category)
  {
    // No categories for errors
    return errorLogEnabled;
  }

  // ----- warning methods

  /**
   * Log an warning to the current log
   *
   * @param category the category of the warning
   * @param msg the message to be logged out
   */
  public static void logWarning(String category, String msg)
  {
    // Both the global flag and the category set must allow the message.
    if (warningLogEnabled && isWarningEnabled(category))
      logger.logWarning(category,msg);
  }

  /**
   * Log an warning to the current log
   *
   * @param category the category of the warning
   * @param msg the message to be logged out
   * @param t throwable to be logged
   */
  public static void logWarning(String category, String msg, Throwable t)
  {
    // Log warning if defined
    if (warningLogEnabled && isWarningEnabled(category))
      logger.logWarning(category,msg,t);
  }

  /**
   * Enable / disable warning logging messages
   *
   * @param enabled true to enable warning logging, else false
   */
  public static void setWarningLogEnabled(boolean enabled)
  {
    warningLogEnabled = enabled;
  }

  /**
   * Enable warning logging messages with the specified category
   *
   * @param category category of the warning messages
   * @param enabled true to enable warning logging with the specified
   *                category (irrespective if logging is turned on), else false.
   */
  public static void setWarningEnabled(String category, boolean enabled)
  {
    setCategoryEnabled(warningCategories, category, enabled);
    // Enabling any category turns warnings on, and removing the last one turns them off. This
    // overrides any earlier setWarningLogEnabled call. setWarningLogEnabled(true) with no
    // categories still logs nothing.
    warningLogEnabled = (warningCategories.size() > 0);
  }

  /**
   * Determine if warning logging messages with the specified category
   * are enabled
   *
   * @param category category of the warning messages
   * @return boolean true if the specified category is enabled
   */
  public static boolean isWarningEnabled(String category)
  {
    return (warningLogEnabled)
      && containsCategory(warningCategories, category);
  }

  // ----- trace methods

  /**
   * Log a trace message to the current log
   *
   * @param category the category of the trace
   * @param msg the message to be traced out
   */
  public static void trace(String category, String msg)
  {
    // Traces go to System.out, not to logger, so they work before setLogger is called.
    if (traceLogEnabled && containsCategory(traceCategories, category))
      System.out.println(category + NdLocalizedConstants.getColon() + msg);
  }

  /**
   * Log a trace message to the current log
   *
   * @param category the category of the trace
   * @param msg the message to be traced out
   * @param t throwable to be traced
   */
  public static void trace(String category, String msg, Throwable t)
  {
    // t must be non-null. Only its message is printed, without a stack trace.
    if (traceLogEnabled && containsCategory(traceCategories, category))
      System.out.println(category + NdLocalizedConstants.getColon() +
                         msg + NdLocalizedConstants.getColon() +
                         t.getMessage());
  }

  public static boolean isTraceEnabled(String category)
  {
    return (traceLogEnabled)
      && containsCategory(traceCategories, category);
  }

  /**
   * Enable tracing logging messages with the specified category
   *
   * @param category category of the trace messages
   * @param enabled true to enable trace logging with the specified
   *                category (irrespective if logging is turned on), else false.
   */
  public static void setTraceEnabled(String category, boolean enabled)
  {
    setCategoryEnabled(traceCategories, category, enabled);
    // Removing the last trace category switches tracing off entirely.
    traceLogEnabled = (traceCategories.size() > 0);
  }

  // ----- private methods

  private static void setCategoryEnabled(Set categories, String category, boolean enabled)
  {
    // Adding a category that is already present has no effect, and removing an absent one is
    // skipped.
    if (enabled)
      categories.add(category);
    else if (categories.contains(category))
      categories.remove(category);
  }

  private static boolean containsCategory(Set categories, String category)
  {
    // Categories match by String.equals, so matching is exact and case-sensitive.
    return categories.contains(category);
  }
}
