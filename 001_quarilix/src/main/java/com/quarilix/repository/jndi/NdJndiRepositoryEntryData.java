/*
 * Plain holder of an entry's class string, name and attribute array. It is the form the bindings
 * factory rebuilds from a Reference and reads again when creating one. Attributes stay null unless
 * set, and the class setter is protected, so only subclasses or the package can fix the class.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

/**
 * This classes stores relevand data needed to reconstruct this repository entry.
 */
public abstract class NdJndiRepositoryEntryData {
	private String entryClass;
	private String entryName;
	private NdRepositoryEntryAttribute[] attributes;
	
	public NdJndiRepositoryEntryData(
	) {
	}
	
	public String getEntryClass() {
		return entryClass;
	}
	
	protected void setEntryClass( String newValue ) {
		entryClass = newValue;
	}
	
	public String getEntryName() {
		return entryName;
	}
	
	public void setEntryName( String newName ) {
		entryName = newName;
	}
	
	public NdRepositoryEntryAttribute[] getAttributes() {
		return attributes;
	}
	
	public void setAttributes( NdRepositoryEntryAttribute[] newAttributes ) {
		attributes = newAttributes;
	}
}
