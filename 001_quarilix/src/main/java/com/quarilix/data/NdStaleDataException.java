/*
 * Data failure raised when Hibernate reports a concurrent change to an entity on save, update,
 * merge or delete.
 */
package com.quarilix.data;

@SuppressWarnings("serial")
public class NdStaleDataException extends NdDataException 
{
    public NdStaleDataException(Throwable throwable)
    {
        super(throwable);
    }
    
    public NdStaleDataException(String message, Throwable throwable)
    {
        super(message, throwable);
    }
}
