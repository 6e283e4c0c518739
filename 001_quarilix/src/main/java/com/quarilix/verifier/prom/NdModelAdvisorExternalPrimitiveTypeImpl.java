/*
 * Gives a primitive type an external-class form. It reuses the external class of the given boxed
 * primitive type, keeps its own name, and returns the boxed type through getBoxedType.
 */
package com.quarilix.verifier.prom;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelType;

/**
 * External type for primitive values.
 */
public class NdModelAdvisorExternalPrimitiveTypeImpl
	extends NdModelAdvisorAbstractExtClassTypeImpl 
{
	private NdModelAdvisorPrimitiveTypeImpl boxedType;
	private String typeName;
	
	NdModelAdvisorExternalPrimitiveTypeImpl(NdVerificationAdvisorContextImpl context, String typeName, NdModelAdvisorPrimitiveTypeImpl boxedType) {
		// boxedType must not be null, because its externalClass is read here before any assertion
		// runs.
		super(context, 65536, boxedType.externalClass);
		NdBaseObject.advAssertNonNull(typeName);
		this.typeName = typeName;
		this.boxedType = boxedType;
	}

	public String getTypeName() {
		return this.typeName;
	}
	
	public String toString() {
		return this.getTypeName();
	}
	
	public NdModelType getBoxedType() {
		return this.boxedType;
	}
}
