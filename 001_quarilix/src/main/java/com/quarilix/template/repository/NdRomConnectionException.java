/*
 * Connection-specific NdRomException; each constructor passes its message, its cause or both
 * straight to the matching superclass constructor.
 */
package com.quarilix.template.repository;

public class NdRomConnectionException extends NdRomException {

    public NdRomConnectionException(Throwable e) {
        super(e);
    }

    public NdRomConnectionException(String message, Throwable e) {
        super(message, e);
    }

    public NdRomConnectionException(String message) {
        super(message);
    }
}
