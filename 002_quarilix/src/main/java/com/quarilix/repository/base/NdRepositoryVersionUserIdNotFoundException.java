/*
 * Subclass of NdRepositoryVersionException with no state of its own; each constructor hands its
 * message and cause, when given, to the superclass, so this case can be caught separately.
 */
package com.quarilix.repository.base;

public class NdRepositoryVersionUserIdNotFoundException extends
		NdRepositoryVersionException
{

	public NdRepositoryVersionUserIdNotFoundException()
	{
	}

	public NdRepositoryVersionUserIdNotFoundException(Throwable cause)
	{
		super(cause);
	}

	public NdRepositoryVersionUserIdNotFoundException(String message)
	{
		super(message);
	}

	public NdRepositoryVersionUserIdNotFoundException(String message,
			Throwable cause)
	{
		super(message, cause);
	}
}
