/*
 * Repository exception for a failed signature check; only classes in this package can construct
 * it.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

public class NdInvalidSignatureException extends NdRepositoryException {

    NdInvalidSignatureException(String message) {
        super(message);
    }

}
