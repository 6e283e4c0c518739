package com.quarilix.verifier.cfa.metaphors;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.spatial.NdIntervalAnalyzer;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.List;

/**
 * This class is responsible for analyzing decision tables.
 */
public class NdDecisionTableIntervalAnalyzer extends NdIntervalAnalyzer {

    /**
     * Allocates a new decision table interval analyzer.
     */
    public NdDecisionTableIntervalAnalyzer(NdVerificationContext context) {
        super(context);
    }

    /**
     * Factory hooks called by the base analyzer. Each returns the decision-table form of the
     * anomaly.
     */
    public NdControlFlowAnomaly makeIncompletenessAnomaly(NdFormula closure) {
        return new NdDecisionTableIncompletenessAnomaly(closure);
    }

    public NdControlFlowAnomaly makeContradictionAnomaly(NdTopLevelPredicate sample) {
        return new NdDecisionTableContradictionAnomaly(sample);
    }

    public NdControlFlowAnomaly makeOverlapAnomaly(NdTopLevelPredicate pred1, NdTopLevelPredicate pred2,
                                                   NdFormula conj) {
        return new NdDecisionTableOverlapAnomaly(pred1, pred2, conj);
    }

    /**
     * Tests the branch conditions through the base analyzer, always using the default linear precision;
     * the AST node and the given tag are not used.
     *
     * @param caller            is the calling verification process callback.
     */
    public List testBranchConditions(NdPromAstNode astNode, NdBranchPreprocessor pp,
                                     NdBranchAnnotation[] annot, boolean exclusive, boolean sequence,
                                     List branches, List remainders, int tag, NdVerifierCallback caller) {
        // Only annot and caller are checked here. pp, branches and remainders are passed to the
        // base analyzer as given.
        NdBaseObject.advAssertNonNull(annot);
        NdBaseObject.advAssertNonNull(caller);
        return super.testBranchConditions(pp, annot, exclusive, sequence, branches, remainders,
                                          getDefaultLinearPrecision(), caller);
    }
}
