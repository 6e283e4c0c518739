package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * An <code>NdFileEntryDoesNotExistRepositoryException</code> describes
 * situations, that someone tries to read or update a file in a repository
 * that does not exist.
 */
public class NdFileEntryDoesNotExistRepositoryException
	extends NdFileEntryRepositoryException
{

	/**
	 * Creates an <code>NdFileEntryDoesNotExistRepositoryException</code> with
	 * a message and thrower.
	 */
	NdFileEntryDoesNotExistRepositoryException(final String message, final NdFileRepositoryEntry thrower)
		throws NdRepositoryException
	{
		// Callers pass only the detail; it is placed into the FileDoesNotExist template, and the
		// formatted text becomes the message. The constructor can itself throw
		// NdRepositoryException.
		super(NdStrings.formatOne("FileDoesNotExist", message), thrower);
	}

	/**
	 * Creates an <code>NdFileEntryDoesNotExistRepositoryException</code> with
	 * a message and thrower.
	 */
	NdFileEntryDoesNotExistRepositoryException(final String message, final NdFileRepositoryEntry thrower, final Throwable exception)
		throws NdRepositoryException
	{
		super(NdStrings.formatOne("FileDoesNotExist", message), thrower, exception);
	}

}
