package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * An <code>NdFileEntryNotDirRepositoryException</code> describes situations,
 * that someone tries to treat a file as a directory.
 */
public class NdFileEntryNotDirRepositoryException
	extends NdFileEntryRepositoryException
{

	/**
	 * Creates an <code>NdFileEntryNotDirRepositoryException</code> with a
	 * message and thrower.
	 */
	NdFileEntryNotDirRepositoryException(final String message, final NdFileRepositoryEntry thrower)
		throws NdRepositoryException
	{
		// Callers pass only the detail; it is placed into the FileIsNotDirectory template, and the
		// formatted text becomes the message. The constructor can throw NdRepositoryException.
		super(NdStrings.formatOne("FileIsNotDirectory", message), thrower);
	}

	/**
	 * Creates an <code>NdFileEntryNotDirRepositoryException</code> with a
	 * message and thrower.
	 */
	NdFileEntryNotDirRepositoryException(final String message, final NdFileRepositoryEntry thrower, final Throwable exception)
		throws NdRepositoryException
	{
		super(NdStrings.formatOne("FileIsNotDirectory", message), thrower, exception);
	}
}
