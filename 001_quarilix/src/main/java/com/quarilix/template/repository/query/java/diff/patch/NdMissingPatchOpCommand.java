/*
 * Fallback command used when a patch operation has no command for a difference. Both execute and
 * calculateParent report a recoverable error that names the difference instead of patching, and
 * calculateParent then returns null.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;

public class NdMissingPatchOpCommand extends NdPromPatchOpCommand {

    public NdMissingPatchOpCommand(NdPromPatchContext context,
                                   NdPromDiffQueryDifference diff) {
        super (context, diff);
    }

    /**
     * Gives null when there is no difference, so the message is formatted with null.
     */
    private String getDifferenceName() {
        return getDifference() != null ?
                getDifference().getName() : null;
    }

    protected Object calculateParent(Object start) {
        handleRecoverableException(
                NdStrings.formatSingle("MissingPatchOpCommand", getDifferenceName()));
        return null;
    }

    public void execute() {
        handleRecoverableException(
                NdStrings.formatSingle("MissingPatchOpCommand", getDifferenceName()));
    }
}
