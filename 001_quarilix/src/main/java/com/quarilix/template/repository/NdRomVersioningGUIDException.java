/*
 * Collects several conflict exceptions into one. It stores the array as given and passes no
 * message.
 */
package com.quarilix.template.repository;

public class NdRomVersioningGUIDException extends NdRomException {

	private NdRomVersioningGUIDConflictException[] conflicts;

	public NdRomVersioningGUIDException(NdRomVersioningGUIDConflictException[] conflicts) {
		this.conflicts = conflicts;
	}

	public NdRomVersioningGUIDConflictException[] getConflicts() {
		return conflicts;
	}
}
