package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * An <code>NdFileEntryAlreadyExistsRepositoryException</code> describes
 * situations, that someone trys to create a repository entry that already
 * exists.
 */
public class NdFileEntryAlreadyExistsRepositoryException
	extends NdFileEntryRepositoryException
{

	/**
	 * Creates an <code>NdFileEntryAlreadyExistsRepositoryException</code> with a
	 * message and thrower.
	 */
	NdFileEntryAlreadyExistsRepositoryException(final String message, final NdFileRepositoryEntry thrower)
		throws NdRepositoryException
	{
		// Callers pass only the detail; it is placed into the FileAlreadyExists template, and the
		// formatted text becomes the message. The constructor can itself throw
		// NdRepositoryException.
		super(NdStrings.formatOne("FileAlreadyExists", message), thrower);
	}

	/**
	 * Creates an <code>NdFileEntryAlreadyExistsRepositoryException</code> with a
	 * message and thrower.
	 */
	NdFileEntryAlreadyExistsRepositoryException(final String message, final NdFileRepositoryEntry thrower, final Throwable exception)
		throws NdRepositoryException
	{
		super(NdStrings.formatOne("FileAlreadyExists", message), thrower, exception);
	}

}
