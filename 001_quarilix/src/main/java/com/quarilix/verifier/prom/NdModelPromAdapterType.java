/*
 * A model type that also exposes the rules-model class it adapts and the descriptor of its
 * implementing class.
 */
package com.quarilix.verifier.prom;

import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.verifier.type.NdModelType;

public interface NdModelPromAdapterType
	extends
		NdModelType
{
	public NdPromClass getPromClass();
	
	public NdExternalTypeDescriptor getImplementationClass();
}
