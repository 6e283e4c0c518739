/*
 * Wraps a resource failure together with the external BOMs that failed, and hands that list out
 * only as a fresh copy.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.template.repository.NdRomException;

/**
 * Class provider merge exception
 */
public class NdPromExternalBomMergeException extends NdRomException {
    private NdPromExternalBomContent[] externalBoms;

    NdPromExternalBomMergeException(NdResourceException nre, NdPromExternalBomContent[] failedItems) {
        super(nre);
        externalBoms = failedItems;
    }

    public NdPromExternalBomContent[] getExternalBoms() {
        // Copying keeps callers from altering the array held by the exception.
        NdPromExternalBomContent[] retval = new NdPromExternalBomContent[externalBoms.length];
        System.arraycopy(externalBoms, 0, retval, 0, externalBoms.length);
        return retval;
    }
}
