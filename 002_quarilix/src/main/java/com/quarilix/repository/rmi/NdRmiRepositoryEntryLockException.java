/*
 * Reports a refused entry lock: the explicit lock manager throws it when the server returns false,
 * keeping the entry name and a message formatted under "EntryLockException".
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;

public class NdRmiRepositoryEntryLockException extends NdRepositoryException
{
	NdRmiRepositoryEntryLockException(String entryName)
		throws NdRepositoryException
	{
		super(NdStrings.format("EntryLockException", entryName));
		this.entryName = entryName;
	}
	
	/**
	 * Returns name of the entry thats lock failed.
	 */
	public String getEntryName()
	{
		return entryName;
	}

	// ==== Attributes

	private String entryName;
}
