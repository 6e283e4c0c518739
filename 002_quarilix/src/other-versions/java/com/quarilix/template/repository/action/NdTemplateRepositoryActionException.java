package com.quarilix.template.repository.action;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;

/**
 * Root exception for ndTemplateRepositoryAction.
 * 
 */
public class NdTemplateRepositoryActionException extends NdTemplateRepositoryException
{
    /**
    * Creates an empty exception.
    */
    public NdTemplateRepositoryActionException() {}

    /**
     * Creates a new exception that wraps the source throwable.
     *
     * @param source The source
     */
    public NdTemplateRepositoryActionException( Throwable source ) { super( source ); }

     /**
    * Creates a new exception with the given message.
    *
    * @param msg The message
    */
    public NdTemplateRepositoryActionException( String msg ) { super( msg ); }
    
    /**
     * Creates a new exception with the given message that wraps the source throwable.
     *
     * @param msg The message
     * @param source The source
     */
    public NdTemplateRepositoryActionException( String msg, Throwable source ) { super( msg, source ); }
}
