/*
 * Carries an exception together with the external BOM whose class provider resource could not be
 * generated, so handlers can report which BOM failed.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;

/**
 * Class provider initialization exception.
 */
public class NdPromExternalBomGenerationException extends NdRomException {
    private NdPromExternalBomContent externalBom;

    NdPromExternalBomGenerationException(Exception exc, NdPromExternalBomContent ebom) {
        super(exc);
        externalBom = ebom;
    }

    public NdPromExternalBomContent getExternalBom() {
        return externalBom;
    }
}
