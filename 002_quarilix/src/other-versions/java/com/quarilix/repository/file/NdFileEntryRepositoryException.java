package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * An <code>NdFileEntryRepositoryException</code> descibes situations that
 * occur inside an <code>NdFileRepositoryEntry</code>.
 */
public class NdFileEntryRepositoryException
	extends NdRepositoryException
{

	/**
	 * Name of the repository entry that has thrown the exception, or
	 * <code>null</code> if no entry was given.
	 */
	private String	entryName;

	/**
	 * Creates an <code>NdFileEntryRepositoryException</code> with the given
	 * message and thrower.
	 */
	NdFileEntryRepositoryException(final String message, final NdFileRepositoryEntry thrower)
		throws NdRepositoryException
	{
		// thrower may be null; the entry name then stays null and getEntryName returns null. The
		// name is read once here, so a later rename of the entry does not change it.
		super(message);
		if (thrower != null)
		{
			this.entryName = thrower.getName();
		}
	}

	/**
	 * Creates an <code>NdFileEntryRepositoryException</code> with the given
	 * message, thrower and cause.
	 */
	NdFileEntryRepositoryException(final String message, final NdFileRepositoryEntry thrower, final Throwable exception)
		throws NdRepositoryException
	{
		super(message, exception);
		if (thrower != null)
		{
			this.entryName = thrower.getName();
		}
	}

	/**
	 * Returns the name of the repository entry where the exception occurs.
	 */
	public String getEntryName()
	{
		return this.entryName;
	}

}
