/*
 * Connection exception for a named connection that is not found. Each constructor passes its
 * message, root cause or both unchanged to NdRomConnectionException.
 */
package com.quarilix.template.repository;

/**
 * Raised when a named connection does not exist.
 **/
public class NdRomNoSuchConnectionException extends NdRomConnectionException {

    public NdRomNoSuchConnectionException(Throwable rootException) {
        super(rootException);
    }

    public NdRomNoSuchConnectionException(String s, Throwable rootException) {
        super(s, rootException);
    }

    public NdRomNoSuchConnectionException(String s) {
        super(s);
    }

}
