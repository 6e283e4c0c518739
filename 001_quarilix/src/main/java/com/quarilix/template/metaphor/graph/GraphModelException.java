package com.quarilix.template.metaphor.graph;

import com.quarilix.template.repository.NdRomException;

/**
 * Exception to signal an unresolvable graph model error.
 */
public class GraphModelException extends NdRomException
{
    /**
     * Sub exception.
     * @param message Detailed description of the exception.
     * @param subException Exception that caused this one to be thrown.
     */
    public GraphModelException(String message, Throwable subException)
    {
        // Keeps the cause so that the underlying failure stays chained to this exception.
        super(message, subException);
    }

    /**
     * Default exception.
     * @param message Detailed description of the exception.
     */
    public GraphModelException(String message)
    {
        // Used when there is no underlying exception to chain.
        super(message);
    }
}
