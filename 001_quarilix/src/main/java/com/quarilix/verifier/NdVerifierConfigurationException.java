/*
 * Checked exception for a verifier that is set up wrongly, carrying the AST node where the problem
 * shows and a message key.
 */
package com.quarilix.verifier;

import com.quarilix.verifier.er.NdExternalAstNode;

public class NdVerifierConfigurationException extends NdVerificationException
{
    public NdVerifierConfigurationException(
        NdExternalAstNode   symptomaticPromNode,
        String              messageKey
        )
    {
        // Adds no state of its own; the node and the key are handed straight to the superclass.
        super(symptomaticPromNode, messageKey);
    }
}
