/*
 * Integer verifier parameter bounding the number of terms in a normalized formula, defaulting to
 * 1000000 and passing three string keys to its base class.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.NdIntegerParameterImpl;
import com.quarilix.verifier.NdStaticVerifierParameter;

public class NdMaxTermsInNormalizedFormula extends NdIntegerParameterImpl {

  public static final int DEFAULT_VALUE = 1000000;
  private static final NdMaxTermsInNormalizedFormula defaultInstance = new NdMaxTermsInNormalizedFormula(1000000);
  private static final String NAME_KEY = "MaxTermsInNormalizedFormulaParameterName";
  private static final String INFO_KEY = "MaxTermsInNormalizedFormulaParameterInfo";
  private static final String DEFAULT_VALUE_KEY = "MaxTermsInNormalizedFormulaParameterDefaultValue";

  private NdMaxTermsInNormalizedFormula(int val) {
    super(NAME_KEY, INFO_KEY, DEFAULT_VALUE_KEY, val);
  }

  /**
   * Takes defaultValue from the shared default instance, which was built with 1000000.
   */
  public NdMaxTermsInNormalizedFormula() {
    super(NAME_KEY, INFO_KEY, DEFAULT_VALUE_KEY, defaultInstance.defaultValue);
  }

  public NdStaticVerifierParameter getDefaultValue() {
    return defaultInstance;
  }
}
