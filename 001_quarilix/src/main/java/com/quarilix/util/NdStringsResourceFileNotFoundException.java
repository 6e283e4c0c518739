/*
 * Raised by getBundleStringsLoader; its message names the bundle that could not be found.
 */
package com.quarilix.util;

/**
 * Thrown when a named message bundle does not exist.
 */
public class NdStringsResourceFileNotFoundException extends NdWrappedRuntimeException
{
    public NdStringsResourceFileNotFoundException(String bundleName)
    {
        super("Message bundle not found: " + bundleName);
    }
}
