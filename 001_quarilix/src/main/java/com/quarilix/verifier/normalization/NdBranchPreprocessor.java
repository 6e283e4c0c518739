/*
 * Contract for turning a branch annotation into a top-level predicate, which may fail with
 * NdFormulaException, and for reporting the NdDomain the preprocessor works over.
 */
package com.quarilix.verifier.normalization;

import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.spatial.NdDomain;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

public interface NdBranchPreprocessor {

    public abstract NdTopLevelPredicate preprocessBranch(NdBranchAnnotation arg) throws NdFormulaException;

    public abstract NdDomain getDomain();
}
