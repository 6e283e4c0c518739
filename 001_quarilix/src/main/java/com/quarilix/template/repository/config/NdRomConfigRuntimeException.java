/*
 * Unchecked error for ROM configuration problems; each constructor hands its message, its cause,
 * or both straight to NdRomRuntimeException.
 */
package com.quarilix.template.repository.config;

import com.quarilix.template.repository.NdRomRuntimeException;

public class NdRomConfigRuntimeException extends NdRomRuntimeException {

    public NdRomConfigRuntimeException( Throwable throwable ) {
        super( throwable );
    }

    /**
     * NdRomConfigRuntimeException constructor.
     */
    public NdRomConfigRuntimeException( String s ) {
        super( s );
    }

    /**
     * NdRomConfigRuntimeException constructor.
     */
    public NdRomConfigRuntimeException( String s, Throwable throwable ) {
        super( s, throwable );
    }
}
