package com.quarilix.verifier.util;

import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;

/**
 * Turns every error and warning into a project error event on one project. Category filtering is
 * done in NdVerifierLog before these methods are called.
 */
public class NdVerifierLogger
{
 // ----- fields

 private NdPromRulesProject project;

 // ----- constructors and initializers

 public NdVerifierLogger(NdPromRulesProject project)
 {
   // Checked here because reportException dereferences project on every call.
   NdBaseObject.advAssertNonNull(project);
   this.project = project;
 }

 // ----- public methods

  /**
   * Log an error to the current log
   *
   * @param category the category of the error
   * @param msg the message to be logged out
   */
  public void logError(String category, String msg)
  {
    // "LogError" is the message key. category and msg are passed as its arguments in that order.
    reportException
      (new NdVerificationException("LogError",
                                   new NdVerificationMessageArg[]
                                   { new NdVerificationMessageArgImpl(category),
                                     new NdVerificationMessageArgImpl(msg) }));
  }

  /**
   * Log an error to the current log
   *
   * @param category the category of the error
   * @param msg the message to be logged out
   * @param t throwable to be logged
   */
  public void logError(String category, String msg, Throwable t)
  {
    // Same as above, with t also passed to the exception.
    reportException
      (new NdVerificationException("LogError",
                                   new NdVerificationMessageArg[]
                                   { new NdVerificationMessageArgImpl(category),
                                     new NdVerificationMessageArgImpl(msg) },
                                   t));
  }

  /**
   * Log an warning to the current log
   *
   * @param category the category of the warning
   * @param msg the message to be logged out
   */
  public void logWarning(String category, String msg)
  {
    // Warnings use the same exception type as errors and differ only by the "LogWarning" key.
    reportException
      (new NdVerificationException("LogWarning",
                                   new NdVerificationMessageArg[]
                                   { new NdVerificationMessageArgImpl(category),
                                     new NdVerificationMessageArgImpl(msg) }));
  }

  /**
   * Log an warning to the current log
   *
   * @param category the category of the warning
   * @param msg the message to be logged out
   * @param t throwable to be logged
   */
  public void logWarning(String category, String msg, Throwable t)
  {
    reportException
      (new NdVerificationException("LogWarning",
                                   new NdVerificationMessageArg[]
                                   { new NdVerificationMessageArgImpl(category),
                                     new NdVerificationMessageArgImpl(msg) },
                                   t));
  }

  // ----- private methods

  private void reportException(NdVerificationException t)
  {
    // The second argument is always 0, for both errors and warnings.
    project.sendProjectErrorEvent
      (new NdPromProjectErrorEvent
       (project, 0, t));
  }
}
