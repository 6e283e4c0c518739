package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Keeps the entry name apart from the formatted message for callers that need it.
 */
public class NdRmiRepositoryEntryUnlockException extends NdRepositoryException
	{
		NdRmiRepositoryEntryUnlockException(String entryName)
			throws NdRepositoryException
		{
			super(NdStrings.format("EntryUnlockException", entryName));
			this.entryName = entryName;
		}
		
		/**
		 * Returns name of the entry that was failed to unlock.
		 */
		public String getEntryName()
		{
			return entryName;
		}

	
		// ==== Attributes
	
		private String entryName;
}
