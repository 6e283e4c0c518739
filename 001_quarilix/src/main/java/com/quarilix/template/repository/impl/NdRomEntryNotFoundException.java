package com.quarilix.template.repository.impl;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomException;

/**
 * Exception thrown when an ROM entry cannot be found in the specified location.
 *
 */
public class NdRomEntryNotFoundException extends NdRomException {

	/**
	 * The location is kept here because the message is built from it on each getMessage call, not
	 * passed to the superclass.
	 */
	private NdLocation location;

	/**
	 * Constructor.
	 * @param location the location at which no entry was found
	 */
	public NdRomEntryNotFoundException(NdLocation location) {
		super();
		this.location = location;
	}

	public String getMessage() {
		return NdStrings.formatString("EntryNotFound", location);
	}
}
