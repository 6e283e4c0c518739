/*
 * Wraps a verification exception as an error-level verification message, reusing the exception's
 * message template and parameters and keeping the exception for later retrieval.
 */
package com.quarilix.verifier;

/**
 * Indicate that a verification model error occurred.
 */
public class NdModelErrorMessage extends NdVerificationMessageImpl {

  public static final NdAnomalyType ANOMALY = new NdAnomalyTypeImpl("SemanticErrorAnomaly", "SemanticErrorInfo", "SemanticErrorMessage", NdAnomalyType.ERROR, true);
		
  private final NdVerificationException cause;
  
  /**
   * Severity comes from the shared ANOMALY, so each instance reports the ERROR level it was built
   * with.
   */
  public int getSeverity() {
  	return ANOMALY.getSeverity();
  }
  
  public NdModelErrorMessage(String inId, NdVerificationException inCause) {
    super(inId, ANOMALY, inCause.getMessageTemplate(), inCause.getMessageParameters());
    
    this.cause = inCause;
    
  }//end constructor
  
  
  public NdVerificationException getCause() {
    return this.cause;
  }//end getCause
  
  
}
