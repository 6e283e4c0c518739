/*
 * Dispatches a flow-graph state to a per-token handler. The id of the state's AST token indexes
 * NdStateTraverserFlowAccessorDelegateArray.dispatchers, and the chosen accessor either transforms
 * a flow token or runs verification on the token's source node. A token id of -1 means no handler
 * runs.
 */
package com.quarilix.verifier.prom;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfg.NdState;
import com.quarilix.verifier.cfg.NdStateVertex;

public class NdStateTraverser {
    interface NdStateFlowAccessor {
        NdToken applyFlow(NdStrategyVisitor ndStrategyVisitor, Object obj, NdStateVertex ndStateVertex, NdToken ndToken);

        void applyVerify(NdVerifierVisitor ndVerifierVisitor, NdStateVertex ndStateVertex, Object obj, NdToken ndToken, NdToken ndToken2, NdVerifierCallback ndVerifierCallback);
    }

    public static NdToken flowFunc(NdStateVertex dataFlowVertex, NdStrategyVisitor v, NdToken targetToken) {
        NdState dataFlow = (NdState) dataFlowVertex;
        // For id -1, targetToken passes through unchanged. Any other id must be a valid index into
        // dispatchers, and the vertex must be an NdState, or the cast fails.
        return dataFlow.getAstToken().getId() == -1 ? targetToken : NdStateTraverserFlowAccessorDelegateArray.dispatchers[dataFlow.getAstToken().getId()].applyFlow(v, dataFlow.getAstToken().getSourceAstNode(), dataFlow, targetToken);
    }

    public static void verify(NdStateVertex dataFlowVertex, NdToken data, NdToken verifierData, NdVerifierVisitor v, NdVerifierCallback cb) {
        NdState dataFlow = (NdState) dataFlowVertex;
        if (dataFlow.getAstToken().getId() != -1) {
            NdStateTraverserFlowAccessorDelegateArray.dispatchers[dataFlow.getAstToken().getId()].applyVerify(v, dataFlow, dataFlow.getAstToken().getSourceAstNode(), data, verifierData, cb);
        }
    }
}
