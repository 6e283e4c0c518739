package com.quarilix.template.repository.base;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Unchecked counterpart of NdTemplateRepositoryException, for code paths that cannot declare
 * checked exceptions.
 */
public class NdTemplateRepositoryRuntimeException extends NdWrappedRuntimeException
{
    /**
    * Creates a new repository runtime exception that wraps the originating source
    * exception.
    *
    * @param msg The message associated with this exception
    * @param sourceThrowable The throwable that caused this one
    */
    public NdTemplateRepositoryRuntimeException( String msg, Throwable sourceThrowable ) {
        super( msg, sourceThrowable );
    }

    /**
    * Creates a new repository runtime exception with the specified source
    * exception.
    *
    * @param sourceThrowable The throwable causing this exception
    */
    public NdTemplateRepositoryRuntimeException( Throwable sourceThrowable ) {
        // Wraps a cause without a message of its own. getException returns this source.
        super( sourceThrowable );
    }

    /**
    * Creates a new exception with the given message.
    *
    * @param msg The message
    */
    public NdTemplateRepositoryRuntimeException( String msg ) { super( msg ); }

    /**
    * Returns the wrapped source throwable.
    *
    * @return The source throwable
    */
    public Throwable getException() { return getSourceThrowable(); }
        
}
