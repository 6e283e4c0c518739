package com.quarilix.repository.base;

/** Exception thrown when attempting to create an entry when another
    entry of the same name already exists in the same location.
*/
public class NdRepositoryEntryAlreadyExistsException extends NdRepositoryException
{
    /**
     * Being a subclass of NdRepositoryException, it can be caught as a plain repository exception.
     * This constructor leaves both the message and the cause unset.
     */
    public NdRepositoryEntryAlreadyExistsException()
    {
    }

    public NdRepositoryEntryAlreadyExistsException( Throwable cause )
    {
        super( cause );
    }

    public NdRepositoryEntryAlreadyExistsException( String message )
    {
        super( message );
    }

    public NdRepositoryEntryAlreadyExistsException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
