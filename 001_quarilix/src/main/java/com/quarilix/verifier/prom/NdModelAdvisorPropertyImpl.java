package com.quarilix.verifier.prom;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;

/**
 * Implementation of NdModelProperty interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorPropertyImpl
	implements NdModelProperty 
{
	private final NdModelType type;
	private final String name;
	private final NdModelExtClassType instanceType;
	private int hash;
	
	public NdModelAdvisorPropertyImpl(NdModelExtClassType instanceType, NdModelPromAdapterType propertyType, String name) {
		
		NdBaseObject.advAssertNonNull(name);
		NdBaseObject.advAssertNonNull(instanceType);
		NdBaseObject.advAssertNonNull(propertyType);
		
		this.instanceType = instanceType;
		this.name = name;
		this.type = propertyType;
		// The name's and the type's hash codes are ORed together. Equal properties share the name
		// and the same type object, so they always hash alike.
		this.hash = name.hashCode() | propertyType.hashCode();
	}
	
	// from NdModelProperty
	public NdModelExtClassType getInstanceType() {		
		return this.instanceType;		
	}	

	// from NdModelProperty
	public NdModelType getType() {
		return this.type;
	}

	// from NdModelProperty
	public String getName() {
		return this.name;
	}

	/**
	 * Hash code combining the name and the property type.
	 */
	public int hashCode() {
		return this.hash;
	}	
	
	/**
	 * Two properties are equal if they have the same name and type.
	 */
	public boolean equals(Object o) {
		boolean ret = false;

		if (o instanceof NdModelProperty) {
			NdModelAdvisorPropertyImpl property = (NdModelAdvisorPropertyImpl)o;
			// The type is compared by reference, and instanceType takes no part. Same-named
			// properties of the same type on different classes are equal.
			ret = (this.name.equals(property.name)  && (this.type == property.type));
		}

		return ret;
	}
	
	public String toString() {
		return this.name + ": " + this.type;
	}
}
