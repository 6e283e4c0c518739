/*
 * Signals a failure while building a repository. Only the message-and-cause constructor is public;
 * the other two are package-private.
 */
package com.quarilix.repository.base;

public class NdRepositoryFactoryException extends NdRepositoryException
{
	NdRepositoryFactoryException(Throwable throwable)
	{
		super(throwable);
	}

	NdRepositoryFactoryException(String message)
	{
		super(message);
	}

	public NdRepositoryFactoryException(String message, Throwable throwable)
	{
		super(message,throwable);
	}
}
