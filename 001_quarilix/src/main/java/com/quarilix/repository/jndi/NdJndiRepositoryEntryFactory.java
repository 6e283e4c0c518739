package com.quarilix.repository.jndi;

import com.quarilix.repository.naming.NdLocation;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * A repository entry factory is an ObjectFactory which creates JNDI references for entries in the repository.
 * In particular, a repository factory needs to intercept the getObjectReference when the object 
 * passed corresponds to this type of entries. The JNDI object corresponding to this method has to be
 * a reference, since that reference will become a permanent entry in the repository. When accessing 
 * that entry, the factory will get called (from getObjectInstance, inherited from ObjectFactory).
 * The same entry factory must have generated the reference.
 * Further, an entry factory must be able to create proxies of the corresponding type of repository entry,
 * so getJndiRepositoryEntry has to be overriden.
 */
public interface NdJndiRepositoryEntryFactory extends ObjectFactory {

	/**
	 * Creates a reference from the passed entry.
	 */
	public Object getObjectReference( String name, 
									Context ctx, 
									Object entry 
									) throws NamingException;

	/**
	 * Creates an entry from the physical description of the object corresponding to the passed
	 * location.
	 */
	public NdJndiRepositoryEntry getJndiRepositoryEntry( 
							NdJndiRepositoryDirectory parentDir,
							NdLocation location,
							Object physicalDescription, 
							boolean isDirectory ); 

}
