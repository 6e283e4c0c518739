/*
 * Subclass of NdRepositoryVersionException adding no fields or behavior: its four constructors
 * mirror the superclass ones and pass an optional message and cause straight through, letting
 * callers catch this condition on its own.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionWorkSpaceNotPopulatedException extends NdRepositoryVersionException
{

    public NdRepositoryVersionWorkSpaceNotPopulatedException()
    {
    }

    public NdRepositoryVersionWorkSpaceNotPopulatedException(Throwable cause)
    {
        super(cause);
    }

    public NdRepositoryVersionWorkSpaceNotPopulatedException(String message)
    {
        super(message);
    }

    public NdRepositoryVersionWorkSpaceNotPopulatedException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
