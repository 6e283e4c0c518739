package com.quarilix.verifier;

/**
 * Interface for verifier parameters with double values.
 */
public interface NdDoubleParameter extends NdStaticVerifierParameter {

  public double getValue();

  public void setValue(double value);
  
}
