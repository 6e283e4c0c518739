/*
 * Bundles several exceptions with content descriptors, copying both inputs into private arrays.
 * The Vector constructor uses Vector.copyInto, which throws ArrayStoreException if an element does
 * not fit the array type. The getters return fresh array copies, and getMessage ignores the
 * constructor input, returning NdStrings.getString for "ErrorsWhileConverting".
 */
package com.quarilix.template.repository;

import java.util.Vector;

public class NdRomContentConvertorException extends NdRomException {
    private Exception exceptions [];

    private NdRomContentDescriptor contentDescriptors [];

    public NdRomContentConvertorException (Vector exceptions, Vector contentDescriptors) {
        this.exceptions = new Exception [exceptions.size()];
        exceptions.copyInto(this.exceptions);
        this.contentDescriptors = new NdRomContentDescriptor [contentDescriptors.size()];
        contentDescriptors.copyInto(this.contentDescriptors);
    }

    /**
     * The two arrays' lengths are not compared; a null array throws NullPointerException when
     * .length is read.
     */
    public NdRomContentConvertorException (Exception exceptions [], NdRomContentDescriptor contentDescriptors []) {
        this.exceptions = new Exception [exceptions.length];
        System.arraycopy(exceptions, 0, this.exceptions, 0, exceptions.length);
        this.contentDescriptors = new NdRomContentDescriptor [contentDescriptors.length];
        System.arraycopy(contentDescriptors, 0, this.contentDescriptors, 0, contentDescriptors.length);
    }

    public Exception [] getExceptions () {
        Exception temp [] = new Exception [exceptions.length];
        System.arraycopy(exceptions, 0, temp, 0, temp.length);
        return temp;
    }

    public NdRomContentDescriptor [] getContentDescriptors () {
        NdRomContentDescriptor temp [] = new NdRomContentDescriptor [contentDescriptors.length];
        System.arraycopy(contentDescriptors, 0, temp, 0, temp.length);
        return temp;
    }

    public String getMessage () {
        return NdStrings.getString("ErrorsWhileConverting");
    }
}
