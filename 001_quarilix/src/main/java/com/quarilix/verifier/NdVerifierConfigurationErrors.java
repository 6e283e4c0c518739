/*
 * Holds message keys for verifier configuration errors; the single key marks a missing
 * precondition strategy.
 */
package com.quarilix.verifier;

public interface NdVerifierConfigurationErrors
{
    public static final String PRECONDITION_STRATEGY_EXPECTED = "PreconditionStrategyExpected";
}
