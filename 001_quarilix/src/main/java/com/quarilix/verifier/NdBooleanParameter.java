package com.quarilix.verifier;

/**
 * Interface for verifier parameters with boolean values.
 */
public interface NdBooleanParameter extends NdStaticVerifierParameter {

  public boolean getValue();

  public void setValue(boolean value);
}
