/*
 * Reports one conflict found during versioning. It carries the versioned location and the
 * conflicting location, both kept as given and read back through getters.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.naming.NdLocation;

public class NdRomVersioningGUIDConflictException extends NdRomException {

	private NdLocation versionedLocation;
	private NdLocation conflictingLocation;

	public NdRomVersioningGUIDConflictException(String message,NdLocation versionedLocation,NdLocation conflictingLocation) {
		super(message);

		this.versionedLocation = versionedLocation;
		this.conflictingLocation = conflictingLocation;
	}

	public NdLocation getVersionedLocation() {
		return versionedLocation;
	}

	public NdLocation getConflictingLocation() {
		return conflictingLocation;
	}
}
