/*
 * Subtype of the version exception whose four constructors forward to the parent. It does not
 * offer the parent's object-array constructors, so getObjects returns null for these instances.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionAuthorizationException extends NdRepositoryVersionException {

    public NdRepositoryVersionAuthorizationException() {
    }

    public NdRepositoryVersionAuthorizationException(Throwable cause) {
        super(cause);
    }

    public NdRepositoryVersionAuthorizationException(String message) {
        super(message);
    }

    public NdRepositoryVersionAuthorizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
