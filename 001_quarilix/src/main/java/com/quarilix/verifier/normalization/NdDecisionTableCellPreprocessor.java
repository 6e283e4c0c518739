/*
 * Implements the branch preprocessor contract for decision table cells with both methods returning
 * null, so callers receive neither a predicate nor a domain.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.spatial.NdDomain;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

/**
   Branch preprocessor for decision table cells.
*/

public class NdDecisionTableCellPreprocessor implements NdBranchPreprocessor {

    public NdTopLevelPredicate preprocessBranch(NdBranchAnnotation arg) throws NdFormulaException {
        return null;
    }

    public NdDomain getDomain() {
        return null;
    }
}
