/*
 * Builds a patch operation for the context through the factory and runs it. Afterwards it checks
 * the session for collected errors.
 */
package com.quarilix.template.repository.query.java.diff.patch;

import com.quarilix.template.repository.NdRomException;

public class NdPromPatchAgentImpl implements NdPromPatchAgent {
    @Override
    public void patch(NdPromPatchContext patchContext)
            throws NdPromPatchException
    {
        NdPromPatchOp patchOp =
            NdPromPatchOpFactory.createPatchOp(patchContext);
        patchOp.patchDifference();

        NdRomException[] exceptions =
                patchContext.getPatchSession().getExceptions();

        // Recoverable errors recorded during the run are thrown together here, as one exception
        // carrying the difference.
        if (exceptions.length > 0)
        {
            throw new NdPromPatchException(patchContext.getDifference(),
                                           exceptions);
        }
    }
}
