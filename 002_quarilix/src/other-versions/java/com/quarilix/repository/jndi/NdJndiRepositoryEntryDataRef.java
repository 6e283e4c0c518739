package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;

import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/** 
 * The <code>NdJndiRepositoryEntryDataRef</code> 
 * is an implementation of the Referenceable
 * interface that allows developers to configure naming service
 * to reference an object workgroup and physical the descriptions.
 * The NdJndiRepositoryEntryBindingsFactory named in the reference
 * converts it back to entry data.
 */

public class NdJndiRepositoryEntryDataRef implements Referenceable {
	
	// Define constants
	public static final String REFERENCEABLE_NAME_TAG = "InnovatorItemContent";
	/**
	 * The reference stores class and name as addresses under these tag types, so whatever reads a
	 * stored reference back must use the same tags.
	 */
	public static final String REFERENCEABLE_CLASS_TAG = "InnovatorClass";
	
	//****************************************************************************
	// Constructors
	//****************************************************************************
	public NdJndiRepositoryEntryDataRef() {
	
	}

	public String getEntryClass() {
		return this.entryClass;	
	}
	
	protected void setEntryClass(String inEntryClass) {
		this.entryClass = inEntryClass;
	}
	
	
	public String getEntryName() {
		return this.entryName;
	}

	public void setEntryName(String inEntryName) {
		this.entryName = inEntryName;
	}

	public NdRepositoryEntryAttribute[] getAttributes() {
		return this.attributes;
	}
	public void setAttributes(NdRepositoryEntryAttribute[] inAttributes) {
		this.attributes = inAttributes;
	}
	
	protected Reference createReference(RefAddr newRefAddr) throws NamingException {
		
		// The factory is named by fully qualified class name with a null location, so it must be
		// loadable from the class path when the reference is resolved. Renaming that class breaks
		// stored references.
		Reference newReference = new Reference(getClass().getName(),newRefAddr,"com.quarilix.repository.jndi.NdJndiRepositoryEntryBindingsFactory",null);
		return newReference;
	}

	//**************************************************
	//*** Implementation of Referenceable interface ****
	//**************************************************
	public Reference getReference() throws NamingException {
		
		// Add name and class information
		Reference ref = createReference(new StringRefAddr(REFERENCEABLE_CLASS_TAG,this.entryClass));
		// Addresses go in order: class, name, then one per attribute in array order. A null class
		// or name still adds an address with null content.
		ref.add(new StringRefAddr(REFERENCEABLE_NAME_TAG,this.entryName));		
		
		// Add attributes into the reference object
		if (this.attributes != null) {
			for (int i = 0; i < this.attributes.length; i++) {
			 
				ref.add(new StringRefAddr(this.attributes[i].getAttbId(),this.attributes[i].getAttbValue()));
			}
		}
		
		return ref;
		}

	//****************************************************************************
	// Instance variables
	//****************************************************************************

	private String entryClass;
	
	private String entryName; 
	
	private NdRepositoryEntryAttribute[] attributes;
	

}
