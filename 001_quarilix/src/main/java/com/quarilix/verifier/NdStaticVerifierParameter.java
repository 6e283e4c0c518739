package com.quarilix.verifier;

/**
 * Static verifier parameter.
 */
public interface NdStaticVerifierParameter {
    /** Returns parameter identifier.
     * @return parameter identifier.
     */
    String getId();

    /**
     * Returns the parameter name.
     * @return parameter name.
     */
    String getName();

    /**
     * Returns the parameter description.
     * @return parameter description.
     */
    String getDescription();

    /**
     * Get the default value for this parameter.
     * @return default value for the parameter.
     */
    NdStaticVerifierParameter getDefaultValue();
}
