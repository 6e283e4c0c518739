/*
 * The common contract for project entries: each can report its owning project, accept a project
 * visitor and expose its underlying ROM entry.
 */
package com.quarilix.template.repository;

import com.quarilix.template.repository.properties.NdPromEntryManagementPropertiesHolder;

public interface NdPromEntry extends NdRomEntry, NdRomEntryAttributesSetter, NdRomManagementPropertySetter,
		NdPromEntryManagementPropertiesHolder {
	
	public  NdPromProject getProject();
	
	public void accept(NdPromProjectVisitor visitor) throws NdRomException;
	
	public NdRomEntry getRomEntry();
	
}
