package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Signals that the client side cannot connect to the server side.
 */
public class NdRmiServerConnectionException extends NdRepositoryException {
    /**
     * Constructs the exception with the given message.
     *
     * @param message the error message.
     */
    NdRmiServerConnectionException(String message) {
        // The constructor is package-private, so only this package can create this exception.
        super(message);
    }
}
