/*
 * Patch operation of op type 5 that does nothing. The constructor accepts it only when the context
 * does not allow an inner patch.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;

public class NdNoOpPatchOp extends NdAbstractPatchOp {

    NdNoOpPatchOp(NdPromPatchContext context, NdPromDiffQueryDifference diff) {
        super(context, diff, 5);
    }

    public void patchDifference() { }

    protected boolean isDifferenceValid(NdPromDiffQueryDifference diff) {
        return !NdPromPatchDifferenceAnalyzer.canDoInnerPatch(getContext());
    }
}
