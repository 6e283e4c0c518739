/*
 * Carries a removal notification for a JDBC repository entry. It adds the backend's physical
 * description of the removed entry to the base event, which is always given an empty attribute
 * array.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryRemovedEvent;

public class NdJdbcRepositoryEntryRemovedEvent extends NdRepositoryEntryRemovedEvent {
	// Private.
	
	private Object physicalDescription;

	// Constructor (public).
	
	public NdJdbcRepositoryEntryRemovedEvent(final NdJdbcRepository inRepository, final NdJdbcRepositoryDirectory inRemovedFromDirectory, final NdJdbcRepositoryEntry inRemovedEntry, final Object inPhysicalDescription) {
		super(inRepository, inRemovedFromDirectory, inRemovedEntry, new NdRepositoryEntryAttribute[0]);
		
		physicalDescription = inPhysicalDescription;
		
		return;
	}
	
	// Public.
	
	// Outputs: Object
	public Object getPhysicalDescription() {
		// Returns the description's string form rather than the stored object, and an empty string
		// when none was supplied.
		Object retVal = null;
		
		if (physicalDescription != null) {
			retVal = physicalDescription.toString();
		} else {
			retVal = "";
		}
		
		return retVal;
	}
}
