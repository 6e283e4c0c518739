package com.quarilix.verifier;

import com.quarilix.verifier.er.NdExternalAstNode;

/**
 * Argument as returned from the verifier on anomaly detected.
 */
public interface NdVerificationMessageArg {

    /**
     * Gets the string to be used for message formatting.
     * @return string to be used for message formatting.
     */
    String getDisplayName();

    /**
     * Gets optional AST node represented by an argument.
     * @return AST node represented by an argument or
     * null if AST node is not available.
     */
    NdExternalAstNode getNode();
}
