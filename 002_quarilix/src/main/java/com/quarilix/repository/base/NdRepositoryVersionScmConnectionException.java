/*
 * Subclass of NdRepositoryVersionException whose constructors only forward an optional message and
 * cause to the superclass, so callers can catch this case apart from other version errors.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionScmConnectionException extends
		NdRepositoryVersionException
{
	public NdRepositoryVersionScmConnectionException()
	{
	}

	public NdRepositoryVersionScmConnectionException(Throwable cause)
	{
		super(cause);
	}

	public NdRepositoryVersionScmConnectionException(String message)
	{
		super(message);
	}

	public NdRepositoryVersionScmConnectionException(String message,
			Throwable cause)
	{
		super(message, cause);
	}

}
