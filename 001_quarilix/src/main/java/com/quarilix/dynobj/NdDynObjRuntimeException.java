/*
 * Carries a message and, optionally, the throwable that caused a failure. NdFactoryBase passes the
 * constructor's own exception rather than its reflection wrapper.
 */
package com.quarilix.dynobj;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Thrown when a factory cannot create its object. The source throwable is the cause itself, not
 * a reflection wrapper: for a failing constructor, what the constructor threw.
 */
public class NdDynObjRuntimeException extends NdWrappedRuntimeException {
    public NdDynObjRuntimeException(String message) {
        super(message);
    }

    public NdDynObjRuntimeException(String message, Throwable sourceThrowable) {
        super(message, sourceThrowable);
    }
}
