/*
 * A functional type tied to the type that owns the method. The name, return type, parameters,
 * signature, hash and equality all come from the superclass. The instance type plays no part in
 * equality, so two methods on different owners with matching signatures compare equal.
 */
package com.quarilix.verifier.prom;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelMethodType;

/**
 * Implementation of NdModelMethodType interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorMethodTypeImpl
	extends NdModelAdvisorFunctionalTypeImpl 
	implements NdModelMethodType 
{
	private final NdModelExtClassType instanceType;
			
	public NdModelAdvisorMethodTypeImpl(NdVerificationContext context, NdModelExtClassType instanceType, NdModelPromAdapterType returnType, String name, NdModelAdvisorFormalParameterImpl[] formalParameters) {
		
		super(context, returnType, name, formalParameters);
		
		// This check runs only after the superclass has built the signature, so a null instance
		// type is caught after that work is done.
		NdBaseObject.advAssertNonNull(instanceType);
		
		this.instanceType = instanceType;
	}	
		
	// from NdModelMethodType
	public NdModelExtClassType getInstanceType() {		
		return this.instanceType;		
	}	
}
