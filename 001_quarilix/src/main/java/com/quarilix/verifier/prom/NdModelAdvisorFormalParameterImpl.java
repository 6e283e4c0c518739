/*
 * Pairs a parameter name with its type. Every parameter counts as an input. It also counts as an
 * output only when its type reports itself as an external class. toString prints "name: type".
 */
package com.quarilix.verifier.prom;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelFormalParameter;
import com.quarilix.verifier.type.NdModelType;

/**
 * Implementation of NdModelFormalParameter interface 
 */
public class NdModelAdvisorFormalParameterImpl 
	implements NdModelFormalParameter 
{
	private final String name; 
	private final NdModelType type;
	
	/**
	 * Constructor.
	 */
	public NdModelAdvisorFormalParameterImpl(NdModelAdvisorAbstractTypeImpl type, String name) {
		
		super();
		
		// Both the name and the type are required, and a null fails these assertions.
		NdBaseObject.advAssertNonNull(name);
		NdBaseObject.advAssertNonNull(type);
				
		this.name = name;
		this.type = type;
	}
	
	// from NdModelFormalParameter
	public NdModelType getType() {		
		return this.type;		
	}

	// from NdModelFormalParameter
	public String getName() {
		return this.name;
	}

	// from NdModelFormalParameter
	public boolean isIn() {
		return true;
	}

	// from NdModelFormalParameter
	public boolean isOut() {
		// Only external-class types make a parameter an output, so a primitive or enumerated
		// parameter is input only.
		return this.type.isExternalClass();
	}	
	
	public String toString() {
		return this.name + ": " + this.type;
	}
}
