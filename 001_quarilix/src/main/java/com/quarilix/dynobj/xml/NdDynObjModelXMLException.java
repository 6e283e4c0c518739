/*
 * Checked exception for the XML reading methods; it always has a message, and its cause is null
 * when no document was given.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.util.NdWrappedException;

/**
 * Thrown when an XML document cannot be read into a dynamic object model.
 */
public class NdDynObjModelXMLException extends NdWrappedException {
    public NdDynObjModelXMLException(String message, Throwable sourceThrowable) {
        super(message, sourceThrowable);
    }
}
