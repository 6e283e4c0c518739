/*
 * Reports a failed internationalization operation. Each constructor hands its message, Java cause
 * or NdNonJavaException unchanged to the NdWrappedException constructor of the same shape.
 * NdMessageCodeNotFoundException extends this type, so catching it also catches unknown-code
 * failures.
 */
package com.quarilix.smartforms;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * Thrown when an internationalization operation of
 * the SmartForms subsystem fails.
 */

public class NdSmartFormsI18NException extends NdWrappedException {

    /**
     * Calls the superclass no-argument constructor implicitly.
     */
    public NdSmartFormsI18NException() {
    }

    public NdSmartFormsI18NException(Throwable cause) {
        super(cause);
    }

    public NdSmartFormsI18NException(String message) {
        super(message);
    }

    public NdSmartFormsI18NException(String message, Throwable cause) {
        super(message, cause);
    }

    public NdSmartFormsI18NException(NdNonJavaException njex) {
        super(njex);
    }

    public NdSmartFormsI18NException(String message, NdNonJavaException njex) {
        super(message, njex);
    }
}
