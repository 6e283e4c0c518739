/*
 * Generic property and SRL entity node that exposes its SRL generic type.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlProperty
	extends
		NdPromGenericProperty,NdPromSrlEntityNode {
	
    public NdPromSrlGenericType getSrlGenericType();
	
	
}
