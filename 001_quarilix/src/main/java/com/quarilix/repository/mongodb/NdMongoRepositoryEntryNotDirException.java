package com.quarilix.repository.mongodb;

import com.quarilix.repository.base.NdRepositoryException;

/**
 *  Thrown when a repository operation fails because an entry is not a directory.
 *  
 *  @see NdMongoRepositoryEntryException
 */
public class NdMongoRepositoryEntryNotDirException extends NdMongoRepositoryEntryException
{
	/**
	 * The message comes from the FileIsNotDirectory resource, with the entry name as its one
	 * argument.
	 */
	NdMongoRepositoryEntryNotDirException(String entryName, NdMongoRepositoryEntry entry)
		throws NdRepositoryException
	{
		super(NdStrings.formatOneArg("FileIsNotDirectory", entryName), entry);
	}

	/**
	 * Same message, also keeping the underlying cause.
	 */
	NdMongoRepositoryEntryNotDirException(String entryName, NdMongoRepositoryEntry entry, Throwable exception)
		throws NdRepositoryException
	{
		super(NdStrings.formatOneArg("FileIsNotDirectory", entryName), entry, exception);
	}
}
