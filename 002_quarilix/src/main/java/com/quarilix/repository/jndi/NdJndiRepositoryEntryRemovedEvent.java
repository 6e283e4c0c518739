package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryRemovedEvent;

/**
*   <code>NdJndiRepositoryEntryRemovedEvent</code>
*  extends entry removed event for LDAP and JDBC type repositories
* some of which have a notation of a current repository
* physical description. The <code>repositoryEntry</code> refers
* to the removed entry
*/


public class NdJndiRepositoryEntryRemovedEvent extends NdRepositoryEntryRemovedEvent 
{
	// Holds the physical description of the removed entry
	private Object physicalDescription = null;

	//***************************************
	// Constructors
	//***************************************

	public NdJndiRepositoryEntryRemovedEvent( 
		NdJndiRepository source, NdJndiRepositoryDirectory inParentDirectory, NdJndiRepositoryEntry inrepositoryEntry, Object inPhysicalDescription) {
					
		// Only this subclass keeps the physical description; the base event gets source, parent
		// directory and entry.
		super( source, inParentDirectory, inrepositoryEntry, new NdRepositoryEntryAttribute[0] );
		
		this.physicalDescription = inPhysicalDescription;
	}
	
	/** Gets LDAP distinguished name of a repository entry being removed.
		Event already has an embedded reference to repository entry but
		in case of LDAP a distinguished name might be a useful as well */
	public Object getPhysicalDescription() {
			// Returns "" when no description was given, otherwise its toString(), never null.
			String outName = "";
			if (this.physicalDescription != null) {
				outName = physicalDescription.toString();
			}
			return outName;

	} 

}
