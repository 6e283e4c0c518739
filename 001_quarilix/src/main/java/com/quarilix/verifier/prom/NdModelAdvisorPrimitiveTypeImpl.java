package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.type.NdModelExtClassType;

/**
 * Implementation of NdModelExtClassType interface that corresponds 
 * to the advisor's model (not the engine's) for primitives (string, boolean, etc.).
 */
public class NdModelAdvisorPrimitiveTypeImpl
	extends NdModelAdvisorAbstractExtClassTypeImpl 
	implements NdModelExtClassType
{
	private String typeName;

	/**
	 * Constructor.
	 */
	NdModelAdvisorPrimitiveTypeImpl(NdVerificationAdvisorContextImpl context, String typeName, NdExternalTypeDescriptor externalType, NdPromClass promClass) {
		
		super(context, 2, promClass);
		
		NdBaseObject.advAssertNonNull(typeName);		
		
		this.typeName = typeName;
	}

	/**
	 * Caches the type graph (properties, methods, inherited types
	 * and interfaces) of the primitive type.
	 */
	public void cacheTypeGraph() throws NdVerificationContextException {
		
		// The results are discarded; the calls are made only for their side effects, in this
		// order. If one throws NdVerificationContextException, the later ones do not run.
		super.getProperties();
		super.getMethods();
		super.getAllInheritedTypes();
		super.getInterfaces();
	}
	
	// from NdModelType
	public String getTypeName() {		
		return this.typeName;		
	}	
	
	public String toString() {		
		// Prints the bare type name, unlike class types, which add a "class " prefix.
		return this.getTypeName();		
	}
}
