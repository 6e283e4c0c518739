/*
 * Models a named class type for the verifier, built from one of three sources: a PROM class, an
 * external type descriptor, or an adapter parent type. The superclass keeps the source, and this
 * class adds only the name. The name is fixed at construction and returned by getTypeName, and
 * toString prints it after "class ".
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelClassType;

/**
 * Implementation of NdModelClassType interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorClassTypeImpl 
	extends NdModelAdvisorAbstractExtClassTypeImpl 
	implements NdModelClassType 
{
	private String typeName;

	/**
	 * Constructor.
	 */
	public NdModelAdvisorClassTypeImpl(NdVerificationAdvisorContextImpl context, String typeName, NdPromClass promClass) {
		
		// The PROM-class and adapter constructors both pass 16 to the superclass, while the
		// descriptor constructor passes 16384.
		super(context, 16, promClass);
		
		NdBaseObject.advAssertNonNull(typeName);		
		this.typeName = typeName;
	}

	/**
	 * Constructor.
	 */
	NdModelAdvisorClassTypeImpl(NdVerificationAdvisorContextImpl context, String typeName, NdExternalTypeDescriptor descriptor) {
		super(context, 16384, descriptor);
		
		NdBaseObject.advAssertNonNull(typeName);
		// The descriptor form accepts only the name "object", and any other name fails this
		// assertion.
		NdBaseObject.advAssert(typeName.equals("object"));
				
		this.typeName = typeName;
	}

	/**
	 * Constructor from an adapter type.
	 */
	NdModelAdvisorClassTypeImpl(NdVerificationAdvisorContextImpl context, String typeName, NdModelPromAdapterType parentType) {
		
		super(context, 16, parentType);
		
		NdBaseObject.advAssertNonNull(typeName);
		
		this.typeName = typeName;
	}

	// from NdModelClassType
	public String getTypeName() {		
		return this.typeName;		
	}
	
	public String toString() {		
		return "class " + this.getTypeName();		
	}

}
