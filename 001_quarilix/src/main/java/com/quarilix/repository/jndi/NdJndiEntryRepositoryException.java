package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Records the name of the entry involved; package-private constructors keep creation inside this
 * package.
 */
public class NdJndiEntryRepositoryException extends NdRepositoryException {

	private String entryName;

	NdJndiEntryRepositoryException(String message, String entryName, Throwable cause) {
		super(message, cause);
		this.entryName = entryName;
	}

	NdJndiEntryRepositoryException(String message, NdJndiRepositoryEntry entry) {
		super(message);
		// A failing name lookup is swallowed so it cannot replace the exception being built.
		try {
			entryName = entry.getName();
		} catch (NdRepositoryException x) {
			// the entry name stays null if it cannot be read
		}
	}

	NdJndiEntryRepositoryException(String message, NdJndiRepositoryEntry entry, Throwable cause) {
		super(message, cause);
		try {
			entryName = entry.getName();
		} catch (NdRepositoryException x) {
			// the entry name stays null if it cannot be read
		}
	}

	/**
	 * Returns the name of the entry that this exception applies to. If not
	 * applicable, null.
	 */
	public String getEntryName() {
		return entryName;
	}
}
