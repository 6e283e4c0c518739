/*
 * Formula exception thrown when normalization is refused because the estimated number of disjuncts
 * or conjuncts exceeds a limit; it keeps the allowed and estimated sizes with the message id.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;

public class NdNormalizationNotSupportedException extends NdFormulaException {

  public static final String TOO_MANY_DISJUNCTS = "TooManyDisjuncts";
  public static final String TOO_MANY_CONJUNCTS = "TooManyConjuncts";

  private final long allowedSize, actualSize;

  public NdNormalizationNotSupportedException(
          String msgId, NdFormula formula, long allowed, long actual) {
    super(formula, msgId);
    allowedSize = allowed;
    actualSize = actual;
  }

  public long getActualSize() {
    return actualSize;
  }

  public long getAllowedSize() {
    return allowedSize;
  }

}
