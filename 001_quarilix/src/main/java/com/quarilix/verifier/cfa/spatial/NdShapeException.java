/*
 * Error thrown by shape visitors and printers, carrying a message and optionally the underlying
 * cause.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdWrappedException;

public class NdShapeException extends NdWrappedException {

    public NdShapeException(String message) {
        super(message);
    }

    public NdShapeException(String message, Throwable cause) {
        super(message, cause);
    }
}
