package com.quarilix.verifier;

import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * An exception corresponding to the error condition when the user supplied input to the SRL serialization API is semantically incorrect.
 */
public class NdSrlSemanticException extends NdVerificationException {

  /**
   * Constructs an SRL-related exception
   * @param inMessageTemplate
   * @param inMessageParams
   * @param inCause
   */
  public NdSrlSemanticException(String inMessageTemplate, NdVerificationMessageArg[] inMessageParams, Throwable inCause) {
    // Each constructor passes its arguments straight to the matching NdVerificationException
    // constructor; nothing extra is stored.
    super(inMessageTemplate, inMessageParams, inCause);
  }
  
  /**
   * Constructs an SRL-related exception
   * @param node where error occurred
   * @param inMessageTemplate
   */
  public NdSrlSemanticException(NdExternalAstNode node, String inMessageTemplate) {
    // Node-based forms tie the error to the AST node where it occurred.
    super(node, inMessageTemplate);
  }
  
  /**
   * Constructs an SRL-related exception
   * @param inMessageTemplate
   * @param inMessageParams
   */
  public NdSrlSemanticException(String inMessageTemplate, NdVerificationMessageArg[] inMessageParams) {
    super(inMessageTemplate, inMessageParams);
  }
  
  /**
   * Constructs an SRL-related exception
   * @param inMessageTemplate
   */
  public NdSrlSemanticException(String inMessageTemplate) {
    super(inMessageTemplate);
  }
  
  /**
   * Constructs an SRL-related exception
   * @param inMessageTemplate
   * @param inCause
   */
  public NdSrlSemanticException(String inMessageTemplate, Throwable inCause) {
    super(inMessageTemplate, inCause);
  }
  
  /**
   * Constructs an SRL-related exception
   * @param inNode where error occurred
   * @param inMessageTemplate
   * @param inCause
   */
  public NdSrlSemanticException(NdExternalAstNode inNode, String inMessageTemplate, Throwable inCause) {
    super(inNode, inMessageTemplate, inCause);
  }
  
}
