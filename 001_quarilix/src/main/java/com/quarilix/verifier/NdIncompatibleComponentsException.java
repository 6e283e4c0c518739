package com.quarilix.verifier;

/**
 * An exception signaled when two verifier components are incompatible (and thus can't be added).
 */
public class NdIncompatibleComponentsException extends NdVerificationException {

  /**
   * Constructs an exception
   */
  public NdIncompatibleComponentsException(String parentComponent, String childComponent) {
    // The "IncompatibleComponents" template gets the parent name as its first argument and the
    // child name as its second.
    super("IncompatibleComponents", new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(parentComponent), new NdVerificationMessageArgImpl(childComponent)});
  }//end constructor
  
}
