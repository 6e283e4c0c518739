/*
 * Pairs one instance node with the exception recorded against it and returns that exception's
 * message and stack trace as strings built by NdWrappedExceptionSupport. The constructor is
 * package-private and there are no setters, so both fields stay fixed once built;
 * NdInvalidInstanceNodeInfoList creates one per problem element.
 */
package com.quarilix.template.deploy;

import com.quarilix.util.NdWrappedExceptionSupport;

public class NdInvalidInstanceNodeInfo {
    /**
     * Returns the original node.
     */
    public NdInstanceNode getNode()
    {
        return node;
    }

    /**
     * Returns the exception's message.
     */
    public String getExceptionMessage()
    {
        return NdWrappedExceptionSupport.getMessage(exception);
    }

    /**
     * Returns the exception's stack trace.
     */
    public String getExceptionStackTrace()
    {
        return NdWrappedExceptionSupport.getStackTrace(exception);
    }

    /**
     * Returns the exception itself.
     */
    public Exception getException()
    {
        return this.exception;
    }

    //==============================================================
    // Constructors.
    //==============================================================

    NdInvalidInstanceNodeInfo(NdInstanceNode node, Exception exception)
    {
        // Neither argument is checked for null; the list passes the node made for problem element
        // i with exception i.
        this.node = node;
        this.exception = exception;
    }


    //==============================================================
    // Fields.
    //==============================================================

    //
    // The node.
    //
    private NdInstanceNode node;

    //
    // The wrapped exception.
    //
    private Exception exception;
}
