/*
 * Entry point that applies the patch described by a context.
 */
package com.quarilix.template.repository.query.java.diff.patch;

public interface NdPromPatchAgent {
    void patch(NdPromPatchContext patchContext)
            throws NdPromPatchException;
}
