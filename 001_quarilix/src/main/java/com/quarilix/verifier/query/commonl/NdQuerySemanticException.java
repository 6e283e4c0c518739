/*
 * Checked exception that reports a semantic problem in a query through its message text.
 */
package com.quarilix.verifier.query.commonl;

public class NdQuerySemanticException extends Exception {
    public NdQuerySemanticException(java.lang.String message, Object[] args) {
        super(message);
    }

}
