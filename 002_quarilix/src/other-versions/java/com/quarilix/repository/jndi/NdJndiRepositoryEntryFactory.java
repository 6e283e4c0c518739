package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryName;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * The<code>NdJndiRepositoryEntryFactory</code> implemented by all 
 * classes that generate the JNDI bindings.
 * The factory object will be used to create JNDI
 * references made up of javax.naming.Reference or repository entry
 * data objects. In other words different types of repository implementation
 * will generate different types 
 * of JNDI references based on  their needs.
 */
public interface NdJndiRepositoryEntryFactory extends ObjectFactory {

	/** Creates JNDI references made up of javax.naming.Reference or repository
	 * entry data objects. Different types of repository implementation
	 * will generate different types class references or JNDI bindings */
	public abstract Object getObjectReference(String name, Context ctx, Object data) 
	throws NamingException;
		
	
	/** Creates repository entry objects based on the underlying repository
	 * implementation.
	 */
	public abstract NdJndiRepositoryEntry getJndiRepositoryEntry(
		NdJndiRepositoryDirectory parentDirectory,NdRepositoryEntryName name,Object data, boolean hint); 
}
