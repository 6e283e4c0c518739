/*
 * Wraps an exception array in one NdRepositoryException; getMessage gives a localized heading, a
 * colon, then each wrapped message on its own line.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryException;

public class NdDirectoryIndexingException extends NdRepositoryException {
    private Exception[] errors;

    public NdDirectoryIndexingException(Exception[] errors) {
        this.errors = errors;
    }

    public Exception[] getErrors() {
        // Returns a shallow copy; the constructor keeps the caller's array uncopied.
        Exception[] copy = new Exception[errors.length];
        System.arraycopy(errors, 0, copy, 0, errors.length);
        return copy;
    }

    public String getMessage() {
        StringBuffer buffer = new StringBuffer(NdStrings.getString("DirectoryIndexingErrors"));
        buffer.append(':');
        for (int i = 0; i < errors.length; i++) {
            buffer.append('\n');
            buffer.append(errors[i].getMessage());
        }
        return buffer.toString();
    }
}
