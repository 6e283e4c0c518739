/*
 * Lets a control-flow anomaly turn itself into verification messages for a given message key and
 * AST context.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.prom.NdPromAstNode;

public interface    NdControlFlowAnomaly
{
    public NdVerificationMessage[] toVerificationMessages(
        String messageKey,
        NdPromAstNode promAstContext
        );
}
