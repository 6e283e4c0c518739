package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

/**
 * The <code>NdJndiRepositoryEntryData</code> is an implementation
 * specific class that provides repository entry location bindings
 * and attributes. It is used by the NdJndiRepositoryEntryFactory to
 * reference repository entry detailed information.
 */

public abstract class NdJndiRepositoryEntryData {
	
	
	//****************************************************************************
	// Constructors
	//****************************************************************************
	public NdJndiRepositoryEntryData() {
	
	}

	/** the entry type class name i.p. Item or Directory */
	public String getEntryClass() {
		// This value is compared against NdJndiRepositoryEntry.ITEM_CLASS, DIRECTORY_CLASS or
		// REPOSITORY_CLASS. Subclasses fix it; item data sets ITEM_CLASS.
		return this.entryClass;	
	}
	
	/**
	 * Protected so that only subclasses choose the class, while name and attributes can be set by
	 * anyone.
	 */
	protected void setEntryClass(String entryClass) {
		this.entryClass = entryClass;
	}
	
	
	/** the entry name i.p. name of the name value pair of the
		point to the naming service bound entry (item or directory )
		that represents a repository entry*/
	public String getEntryName() {
		return this.entryName;
	}

	public void setEntryName(String entryName) {
		this.entryName = entryName;
	}

	public NdRepositoryEntryAttribute[] getAttributes() {
		return this.attributes;
	}
	/**
	 * The array is kept by reference, so later changes by the caller show through.
	 */
	public void setAttributes(NdRepositoryEntryAttribute[] inAttributes) {
		this.attributes = inAttributes;
	}
	

	//****************************************************************************
	// Instance variables
	//****************************************************************************

	private String entryClass;
	
	private String entryName; 
	
	private NdRepositoryEntryAttribute[] attributes;
	
	

}
