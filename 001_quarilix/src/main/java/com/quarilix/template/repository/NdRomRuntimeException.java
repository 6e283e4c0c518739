/*
 * Unchecked base exception for ROM conditions, built on NdWrappedRuntimeException so that an
 * optional message and root cause are carried by the superclass.
 */
package com.quarilix.template.repository;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Base exception for R-OM conditions that cause a runtime exception.
 **/
public class NdRomRuntimeException extends NdWrappedRuntimeException {

    public NdRomRuntimeException() {
        super();
    }

    public NdRomRuntimeException( String s, Throwable rootException) {
        super(s, rootException);
    }

    public NdRomRuntimeException(Throwable rootException) {
        super(rootException);
    }

    public NdRomRuntimeException(String s) {
        super(s);
    }

    /**
     * Returns the wrapped cause by delegating to getSourceThrowable from the superclass.
     */
    public Throwable getException() {
        return getSourceThrowable();
    }
}
