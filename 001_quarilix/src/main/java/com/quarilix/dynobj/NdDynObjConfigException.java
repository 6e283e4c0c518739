/*
 * A configuration failure that carries a message and, optionally, the throwable that caused it;
 * both are passed on to NdWrappedException.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when a configuration cannot be read or built.
 */
public class NdDynObjConfigException extends NdWrappedException {
    public NdDynObjConfigException(String message) {
        super(message);
    }

    public NdDynObjConfigException(String message, Throwable sourceThrowable) {
        super(message, sourceThrowable);
    }
}
