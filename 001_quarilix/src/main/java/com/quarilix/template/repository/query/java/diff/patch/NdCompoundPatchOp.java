/*
 * Patch operation of op type 2 that runs a fixed array of child operations in array order. It
 * accepts only structured differences that are not content-section XML differences.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContentSectionXmlDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;

public class NdCompoundPatchOp extends NdAbstractPatchOp {

    private NdPromPatchOp[] ops;

    NdCompoundPatchOp(NdPromPatchContext context,
                      NdPromDiffQueryDifference diff,
                      NdPromPatchOp[] childOps) {
        super(context, diff, 2);

        ops = childOps;
    }

    static boolean isStructuredDifference(NdPromDiffQueryDifference difference) {
        return difference instanceof NdPromDiffQueryStructuredDifference
                && !(difference instanceof NdPromDiffQueryContentSectionXmlDifference);
    }

    protected boolean isDifferenceValid(NdPromDiffQueryDifference diff) {
        return isStructuredDifference(diff);
    }

    /**
     * This override replaces the base class's command dispatch, so no command table is used. An
     * exception from one child stops the children after it.
     */
    public void patchDifference() {
        for (int i = 0; i < ops.length; i++) {
            ops[i].patchDifference();
        }
    }
}
