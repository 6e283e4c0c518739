/*
 * Unchecked repository exception on top of the wrapped runtime exception base, whose constructors
 * mirror the base's and which adds a factory that avoids nesting one wrapper inside another.
 */
package com.quarilix.repository.base;

import com.quarilix.util.NdWrappedRuntimeException;

public class NdRepositoryRuntimeException extends NdWrappedRuntimeException {

    public NdRepositoryRuntimeException() {
    }

    public NdRepositoryRuntimeException(Throwable cause) {
        super(cause);
    }

    public NdRepositoryRuntimeException(String message) {
        super(message);
    }

    public NdRepositoryRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
    
    /**
     * Returns the cause itself when it is already this type, so repeated wrapping does not nest.
     * Any other throwable, null included, gets a new wrapper.
     */
    public static NdRepositoryRuntimeException newRepositoryException(Throwable cause) {
        if (cause instanceof NdRepositoryRuntimeException)
            return (NdRepositoryRuntimeException)cause;
        return new NdRepositoryRuntimeException(cause);
    }
}
