package com.quarilix.template.repository.base;

import com.quarilix.util.NdWrappedException;

/**
 * This is the root exception for all exceptions thrown by the nd object repository.
 * 
 */
public class NdTemplateRepositoryException extends NdWrappedException
{
     /**
     * Creates an empty exception.
     */
     public NdTemplateRepositoryException() {}

     /**
     * Creates a new exception that wraps the source throwable.
     *
     * @param source The source
     */
     public NdTemplateRepositoryException( Throwable source ) { super( source ); }

     /**
     * Creates a new exception with the given message.
     *
     * @param msg The message
     */
     public NdTemplateRepositoryException( String msg ) { super( msg ); }
     
     /**
	* Creates a new exception with the given message that wraps the source throwable.
	*
	* @param msg The message
	* @param source The source
	*/
     public NdTemplateRepositoryException( String msg, Throwable source ) { super( msg, source ); }

     /**
     * Static method that wraps any throwable object in an nd object repository exception.
     *
     * @param e The throwable to be wrapped
     *
     * @return The (potentially newly created) repository exception
     */
     public static NdTemplateRepositoryException newRepositoryException( Throwable e ) {
          // Any repository exception, including subclasses, is returned as is, so wrapping twice
          // never nests it.
          if ( e instanceof NdTemplateRepositoryException ) {
               return ( NdTemplateRepositoryException ) e;
          }
          else {
               // Anything else becomes the source of a new exception. A null argument also lands
               // here, because instanceof is false for null.
               return new NdTemplateRepositoryException( e );
          }
     }
}
