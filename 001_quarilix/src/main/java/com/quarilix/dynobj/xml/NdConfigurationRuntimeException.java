/*
 * Unchecked wrapper built only from a cause; the XML factory throws it when writing a model fails
 * or the model has no single root.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Carries a failure out of a configuration step that cannot throw a checked exception.
 */
public class NdConfigurationRuntimeException extends NdWrappedRuntimeException {
    public NdConfigurationRuntimeException(Throwable sourceThrowable) {
        super(sourceThrowable);
    }
}
