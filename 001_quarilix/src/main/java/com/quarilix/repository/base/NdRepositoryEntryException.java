package com.quarilix.repository.base;

/**
 * A NdRepositoryException concerning a NdRepositoryEntry. The name of the entry, if one was
 * given, is recorded.
  * @see NdRepositoryException
  */
 
public class NdRepositoryEntryException extends NdRepositoryException {
		
	private String entryName;
	
	/**
	 * When entry is null, getEntryName returns null.
	 */
	public NdRepositoryEntryException(String s, NdRepositoryEntry entry) 
			throws NdRepositoryException {
		super(s);
		if (entry != null) {
			entryName = entry.getName();
		}
	}
		
	public NdRepositoryEntryException(String s, NdRepositoryEntry entry, Throwable t) 
			throws NdRepositoryException {
		super(s, t);
		if (entry != null) {
			entryName = entry.getName();
		}
	}
	
	public String getEntryName() {
		return entryName;
	}
	
}
