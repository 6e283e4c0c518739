package com.quarilix.verifier;

/**
 * Interface for verifier parameters with integer values.
 */
public interface NdIntegerParameter extends NdStaticVerifierParameter {

  public int getValue();

  public void setValue(int value);
  
}
