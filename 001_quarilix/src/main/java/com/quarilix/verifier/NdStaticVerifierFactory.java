package com.quarilix.verifier;

/**
 * Creates static verifiers
 */
public class NdStaticVerifierFactory {

    /**
     * Returns a verifier.
     * @return a verifier.
     */
    public static NdStaticVerifier createVerifier() {
        // Each call builds a new verifier; no instance is cached or shared.
        return new NdStaticVerifierImpl();
    }
}
