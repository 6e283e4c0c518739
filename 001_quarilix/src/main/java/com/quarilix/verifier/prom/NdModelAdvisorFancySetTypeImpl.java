/*
 * Represents a set whose elements all have one contained type. Its name is "set of " followed by
 * the contained type's name, so a contained type named "string" gives "set of string". The static
 * makeTypeName builds the same name from a name string alone, without needing an instance.
 */
package com.quarilix.verifier.prom;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelSetType;
import com.quarilix.verifier.type.NdModelType;

/**
 * Implementation of NdModelSetType.
 */
public class NdModelAdvisorFancySetTypeImpl 
	extends NdModelAdvisorAbstractTypeImpl 
	implements NdModelSetType 
{
	private final String typeName;
	private final NdModelType containedType;
	
	public static final String TYPE_PREFIX = "set of ";

	/**
	 * Make a set type name.
	 */
	public static String makeTypeName(String knownContainedTypeName) {
		return NdModelAdvisorFancySetTypeImpl.TYPE_PREFIX + knownContainedTypeName;
	}
	
	/**
	 * Constructor.
	 */	
	public NdModelAdvisorFancySetTypeImpl(NdModelType containedType) {
		
		// The contained type is cast to NdModelPromAdapterType before the null check, so a type of
		// any other kind throws ClassCastException here.
		super(8192, (NdModelPromAdapterType)containedType);

		NdBaseObject.advAssertNonNull(containedType);

		this.containedType = containedType;
		this.typeName = makeTypeName(containedType.getTypeName());
	}

	// from NdModelSetType
	public NdModelType getContainedType() {		
		return this.containedType;		
	}

	// from NdModelType
	public String getTypeName() {				
		return this.typeName;		
	}
		
}
