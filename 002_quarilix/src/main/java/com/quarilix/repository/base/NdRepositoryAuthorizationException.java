/*
 * Exception for an authorization failure, a specialisation of NdRepositoryException with the four
 * usual message and cause constructors.
 */
package com.quarilix.repository.base;

public class NdRepositoryAuthorizationException extends NdRepositoryException {

    public NdRepositoryAuthorizationException() {
    }

    public NdRepositoryAuthorizationException(Throwable throwable) {
        super(throwable);
    }

    public NdRepositoryAuthorizationException(String s) {
        super(s);
    }

    public NdRepositoryAuthorizationException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
