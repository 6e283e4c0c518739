/*
 * Contract for a verifier component that is given a verification context and then called back for
 * each state and for each kind of control-flow transition in a graph. Each verify method receives
 * the relevant AST node or state together with tokens, and reports what it finds through the
 * callback passed to it. Verifiers also declare the parameters and the anomaly types they support.
 */
package com.quarilix.verifier;

import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.List;

public interface NdVerifier extends NdVerifierComponent
{
    /**
     * Supplies the context the verify callbacks run in, so it is expected to be called before any
     * of them.
     */
    public void setContext(NdVerificationContext context);
    public NdStaticVerifierParameter[] getSupportedParameters();
    /**
     * Called for a state vertex with the token of the state and the token it came from; results go
     * to the callback and are not returned.
     */
    public void verify(NdStateVertex stateVertex, NdToken stateToken, NdToken originToken, NdVerifierCallback callback);
    public void verifyLoopBegin(NdExternalAstNode loop, NdToken transitionToken, NdVerifierCallback callback);
    /**
     * Receives the branch annotation for the loop's predicate along with the completed loop node.
     */
    public void verifyLoopEnd(NdExternalAstNode loopComplete, NdToken stateToken, NdBranchAnnotation branchPredicate, NdVerifierCallback callback);
    public void verifySplitXor(NdExternalAstNode antecedentTransitionToken, NdToken conditionToken, NdVerifierCallback callback);
    public void verifySplitOr(NdExternalAstNode antecedentTransitionToken, NdToken nextToken, NdVerifierCallback callback);
    /**
     * The join variants also receive a raw List of guard variables gathered for the merge.
     */
    public void verifyJoinXor(NdExternalAstNode antecedentTransitionToken, NdToken nextToken, List guardVariables, NdVerifierCallback callback);
    public void verifyJoinOr(NdExternalAstNode antecedentTransitionToken, NdToken nextToken, List guardVariables, NdVerifierCallback callback);
    public NdAnomalyType[] getSupportedAnomalies();
}
