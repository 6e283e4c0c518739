package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Thrown when an exception occurs while manipulating a JNDI
 * Object (node).
 */
public class NdJndiEntryRepositoryException extends NdRepositoryException {
	/**
	 * Stays null when no name was supplied or when reading the entry's name failed.
	 */
	private String entryName;
	/**
	 * Standard constructor.
	 */
	NdJndiEntryRepositoryException(String message, String entryName, Throwable linkedThrowable) {
		super(message, linkedThrowable);
		this.entryName = entryName;
	}
	
	NdJndiEntryRepositoryException(String message, NdJndiRepositoryEntry entry) {
		super(message);
		// A failure to read the name is swallowed so that building this exception never throws.
		try {
			this.entryName = entry.getName();
		} catch(NdRepositoryException e) {
		}
	}
	
	NdJndiEntryRepositoryException(String message, NdJndiRepositoryEntry entry, Throwable linkedThrowable) {
		super(message, linkedThrowable);
		try {
			this.entryName = entry.getName();
		} catch(NdRepositoryException e) {
		}
	}
	
	/**
	 * Get the name of the offending entry, if available.
	 */
	 public String getEntryName() {
	 	return entryName;
	 }
}
