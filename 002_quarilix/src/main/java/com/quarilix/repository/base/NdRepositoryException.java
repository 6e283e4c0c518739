package com.quarilix.repository.base;

import com.quarilix.util.NdWrappedException;

/**
 *  general exception that can be thrown for many kinds of failures
 *
 */
public class NdRepositoryException extends NdWrappedException
{
	/**
	 * Constructs an <code>NdRepositoryException</code> with no
	 * specified detail message.
	 */
	public NdRepositoryException()
	{
		super();
	}

	/**
	 * Constructs an <code>NdRepositoryException</code> wrapping
	 * the specified throwable.
	 *
	 * @param throwable the throwable to wrap
	 */
	public NdRepositoryException(Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * Constructs an <code>NdRepositoryException</code> with the
	 * specified detail message.
	 *
	 * @param message the detail message.
	 */
	public NdRepositoryException(String message)
	{
		super(message);
	}

	/**
	 * Constructs an <code>NdRepositoryException</code> with the
	 * specified detail message wrapping the specified throwable.
	 *
	 * @param message the detail message.
	 * @param throwable the throwable to wrap
	 */
	public NdRepositoryException(String message, Throwable throwable)
	{
		super(message,throwable);
	}

	/**
	 * Creates a new <code>NdRepositoryException</code> wrapping
	 * the specified throwable, or returning the specified
	 * throwable if it is already an NdRepositoryException.
	 *
	 */
	public static NdRepositoryException newRepositoryException(Throwable throwable)
	{
		// Returning the same instance keeps a repository exception from being wrapped inside
		// another one. Subclasses such as NdRepositoryFactoryException are also returned
		// unchanged. Callers can pass any throwable through here without nesting.
		if (throwable instanceof NdRepositoryException)
		{
			return (NdRepositoryException) throwable;
		}
		return new NdRepositoryException(throwable);
	}
}
