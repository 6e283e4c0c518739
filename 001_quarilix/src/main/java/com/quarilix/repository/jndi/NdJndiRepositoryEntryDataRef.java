/*
 * Referenceable form of entry data used when binding into JNDI. getReference writes the class
 * first, then the name, then one string address per attribute. It names the bindings factory as
 * the class that rebuilds the data on lookup.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class NdJndiRepositoryEntryDataRef implements Referenceable  {
	/**
	 * Address types that the bindings factory reads back. An attribute whose id equals one of them
	 * would be decoded as the class or name instead of as an attribute.
	 */
	public static final String REFERENCEABLE_CLASS_TAG = "InnovatorClass";
	public static final String REFERENCEABLE_NAME_TAG = "InnovatorItemContent";
	
	private String entryClass;
	private String entryName;
	private NdRepositoryEntryAttribute[] attributes;
	
	public NdJndiRepositoryEntryDataRef(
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
	
		protected Reference createReference( RefAddr addr ) throws NamingException {
		// Records the runtime subclass as the reference class and gives the factory only by class
		// name with a null location, so that factory must be loadable by JNDI.
		return new Reference( this.getClass().getName(),  addr, "com.quarilix.repository.jndi.NdJndiRepositoryBindingsEntryFactory", null  );
	}
	

	
	public Reference getReference() throws NamingException {
		// Class Directory, name docs and attributes [owner=x] give the addresses
		// InnovatorClass=Directory, InnovatorItemContent=docs and owner=x, in that order.
		Reference ref = createReference( new StringRefAddr( REFERENCEABLE_CLASS_TAG, entryClass ) ) ;
		ref.add( new StringRefAddr( REFERENCEABLE_NAME_TAG, entryName ) );
		if ( attributes != null ) {
			for( int i=0; i<attributes.length; i++ ) {
				ref.add( new StringRefAddr( attributes[i].getAttbId(), attributes[i].getAttbValue() ) );
			}
		}
		return ref;
	}
}
