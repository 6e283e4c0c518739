package com.quarilix.verifier.util;

/**
 * The VerificationCanceledException is used to throw a verification canceled
 * exception.
 *
 *
 */
public class NdVerificationCanceledException extends java.lang.Exception
{
  /**
   * Create a new VerificationCanceledException
   */
  public NdVerificationCanceledException(String s)
  {
    // s becomes the detail message returned by getMessage.
    super(s);
  }
}
