/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.quarilix.template.engine;

public class NdInstanceNotReferencedException extends RuntimeException {
    public NdInstanceNotReferencedException(String message) {
        super(message);
    }
}
