/*
 * Signals a data failure caused by a JDBC connection error, as raised by the Hibernate session,
 * query and transaction wrappers.
 */
package com.quarilix.data;

@SuppressWarnings("serial")
public class NdDataConnectionException extends NdDataException 
{
    public NdDataConnectionException(Throwable throwable)
    {
        super(throwable);
    }
    
    public NdDataConnectionException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
