package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAddedEvent;

/**
*   <code>NdJndiRepositoryEntryAddedEvent</code>
*  extends new entry added event for LDAP repository. The
* NdJndiRepositoryEntryAddedEvent includes not only a reference to
* the added entry object but the physical description of the
* entry like LDAP distinguished name of the directory or file

*/

public class NdJndiRepositoryEntryAddedEvent extends NdRepositoryEntryAddedEvent 
{
	// Hold the physical description in case of LDAP it could be
	// distinguished name.
	private Object physicalDescription = null;    

	public NdJndiRepositoryEntryAddedEvent( 
		NdJndiRepository source, NdJndiRepositoryDirectory inParentDirectory,
		NdJndiRepositoryEntry inrepositoryEntry, Object inPhysicalDescription) {
					
		// The physical description is kept only by this subclass; the base event receives just
		// source, parent and entry.
		super( source, inParentDirectory, inrepositoryEntry );
		
		this.physicalDescription = inPhysicalDescription;
	
	}
	
	/** 
	 * Gets physical description of a new entry. For new LDAP entry the
	 * physical description can be distinguished name an entry
	 */
	public Object getPhysicalDescription() {
		// Returns "" when no description was given, otherwise its toString(). Callers always get a
		// String even though the declared type is Object.
		String outName = "";
		if (this.physicalDescription != null) {
			outName = physicalDescription.toString();
		}
		return outName;
		
	} 

}
