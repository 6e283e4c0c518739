package com.quarilix.verifier;

/**
 * Unsupported verifier exception is thrown when an incompatible verifier is added
 * to an analyzer.
 */
public class NdUnsupportedVerifierException extends Exception {
    /**
     * Creator.
     *
     * @param message message description
     */
    public NdUnsupportedVerifierException(String message) {
        // Checked exception; it carries a message only and no cause.
        super(message);
    }
}
