package com.quarilix.smartforms;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedException;

/**
 * This exception is thrown whenever the SmartForms subsystem fails
 * to initialize, for example when an implementation class
 * cannot be instantiated.
 */

public class NdSmartFormsInitializationException extends NdWrappedException {


    /**
     * Thrown by both model factories, with ClassNotFoundException, InstantiationException or
     * IllegalAccessException as cause. The constructors only forward to NdWrappedException.
     */
    public NdSmartFormsInitializationException() {
    }

    public NdSmartFormsInitializationException(NdNonJavaException cause) {
        super(cause);
    }

    public NdSmartFormsInitializationException(String message, NdNonJavaException cause) {
        super(message, cause);
    }

    public NdSmartFormsInitializationException(String message, Throwable cause) {
        super(message, cause);
    }

    public NdSmartFormsInitializationException(String message) {
        super(message);
    }

    public NdSmartFormsInitializationException(Throwable cause) {
        super(cause);
    }
}
