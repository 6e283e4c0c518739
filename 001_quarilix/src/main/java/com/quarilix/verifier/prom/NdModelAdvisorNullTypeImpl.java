/*
 * The type of the null literal. It is always named "null", is built on the given external
 * descriptor, and prints as its name.
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

/**
 * Implementation of the null type.
 */
public class NdModelAdvisorNullTypeImpl 
	extends NdModelAdvisorAbstractTypeImpl 
{
	public static final String TYPE_NAME = "null";
	
	public NdModelAdvisorNullTypeImpl(NdExternalTypeDescriptor externalType) {
		super(128, externalType);
	}

	// (from NdModelType)
	public String getTypeName() {
		return TYPE_NAME;	
	}
	
	public String toString() {		
		return this.getTypeName();		
	}
}
