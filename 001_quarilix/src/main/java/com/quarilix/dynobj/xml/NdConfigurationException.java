/*
 * Checked exception for failed configuration loads, built from a message alone or from a message
 * and its underlying cause.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when an XML configuration cannot be loaded.
 */
public class NdConfigurationException extends NdWrappedException {
    public NdConfigurationException(String message) {
        super(message);
    }

    public NdConfigurationException(String message, Throwable sourceThrowable) {
        super(message, sourceThrowable);
    }
}
