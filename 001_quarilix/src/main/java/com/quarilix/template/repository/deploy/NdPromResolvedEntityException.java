package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.util.NdCompoundException;

import java.util.Vector;

/**
 * Exception collecting the errors that occurred while resolving entity content.
 * 
 */
public class NdPromResolvedEntityException extends NdRomException
        implements
            NdCompoundException {
    private static final long serialVersionUID = -948427560101625210L;

    private NdPromEntityContent content;

    private NdPromEntityContent[] resolvedContents;

    private Exception[] exceptions;

    private boolean failOnError;

    public NdPromResolvedEntityException(NdPromEntityContent content,
            Vector errors, boolean failOnError) {
        this.content = content;
        // The errors are copied into an array here, so later changes to the passed Vector do not
        // reach this exception. An empty Vector gives an exception with zero errors.
        exceptions = new Exception[errors.size()];
        errors.copyInto(exceptions);
        this.failOnError = failOnError;
    }

    public NdPromResolvedEntityException(Exception error, boolean failOnError) {
        // The single-error form has no content, so getContent returns null for it.
        content = null;
        exceptions = new Exception[]{error};
        this.failOnError = failOnError;
    }

    public NdPromResolvedEntityException(
            NdPromResolvedEntityException resolveEntityError, Vector errors) {
        // Keeps the content and fail-on-error flag of the given exception but takes the new error
        // list. Resolved contents are not carried over.
        this(resolveEntityError.content, errors, resolveEntityError.failOnError);
    }

    public NdPromEntityContent getContent() {
        return content;
    }

    public NdPromEntityContent[] getResolvedContents() {
        if (resolvedContents == null) {
            return null;
        }

        // Returns null while no resolved contents have been set. Otherwise it returns a copy, so
        // callers cannot change the stored array.
        NdPromEntityContent[] result = new NdPromEntityContent[resolvedContents.length];
        System.arraycopy(resolvedContents, 0, result, 0, result.length);
        return result;
    }

    /**
     * Gets the individual exceptions.
     * 
     * @return an array of the exceptions causing this error.
     */
    public Exception[] getErrors() {
        return getExceptions();
    }

    /**
     * Returns the fail-on-error flag this exception was created with.
     * 
     * @return true if failing on this error was requested, false otherwise.
     */
    public boolean isFailOnError() {
        return failOnError;
    }

    /**
     * The array is stored as given, without a copy.
     */
    void setResolvedContents(NdPromEntityContent[] resolvedContents) {
        this.resolvedContents = resolvedContents;
    }

    /**
     * Returns a readable message describing this exception.
     * 
     * @return a readable message describing this exception.
     */
    public String getMessage() {
        NdPromResolvedEntityException error = this;
        Exception[] exceptions = error.getExceptions();

        StringBuffer message = new StringBuffer(NdStrings
                .getString("UnableToResolveContent"));
        message.append(" \n");
        message.append(NdStrings.formatOne(
                "ContainsNumResolveEntityErrors", new Integer(
                        exceptions.length)));
        message.append(" \n");
        // Errors are numbered from 1. With two errors the message has a header, a count of 2, then
        // entries 1 and 2, each followed by " \n".
        for (int i = 0; i < exceptions.length; i++) {
            message.append(NdStrings.formatTwo("ResolveError", new Integer(
                    i + 1), exceptions[i].getMessage()));
            message.append(" \n");
        }
        return message.toString();
    }

    /**
     * Gets the individual exceptions.
     * 
     * @return an array of the exceptions causing this error.
     */
    public Exception[] getExceptions() {
        // Returns a copy, so callers cannot reorder or replace the stored errors.
        Exception[] result = new Exception[exceptions.length];
        System.arraycopy(exceptions, 0, result, 0, result.length);
        return result;
    }

    public String getFullMessage() {
        return getMessage();
    }
}
