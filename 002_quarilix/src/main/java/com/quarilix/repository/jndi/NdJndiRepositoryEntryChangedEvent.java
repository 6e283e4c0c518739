package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryChangedEvent;

/**
*   <code>NdJndiRepositoryEntryChangedEvent</code>
* extends new entry changed event. Besides the entry object the
* NdJndiRepositoryEntryChangedEvent can provide physical description of the
* entry for example LDAP distinguished name
*/

public class NdJndiRepositoryEntryChangedEvent extends NdRepositoryEntryChangedEvent 
{
	// Hold the physical description in case of LDAP it could be
	// distinguished name.
	private Object physicalDescription = null;    
	/** Creates new
	<code>NdJndiRepositoryEntryChangedEvent</code> object
	for a particular LDAP repository */
	public NdJndiRepositoryEntryChangedEvent( 
		NdJndiRepository source, NdJndiRepositoryEntry inrepositoryEntry, Object inPhysicalDescription) {
					
		super( source, inrepositoryEntry );
		
		// The physical description is stored as given; conversion to text happens only on read.
		this.physicalDescription = inPhysicalDescription;
	
	}
	
	/** 
	 * Gets physical description of entry. For new LDAP entry the
	 * physical description can be distinguished name an entry
	 */
	public Object getPhysicalDescription() {
		// Returns "" for a null description, otherwise its toString(), so callers never receive
		// null.
		String outName = "";
		if (this.physicalDescription != null) {
			outName = physicalDescription.toString();
		}
		return outName;
		
	} 

}
