package com.quarilix.template.repository.objects.rules;

/**
 * A node which holds a generic type in the SRL tree.
 * 
 * @see com.quarilix.template.repository.objects.rules.NdPromSrlGenericType
 * 
 */
public interface NdPromSrlGenericTypeContainer
{
	public NdPromSrlGenericType getSrlGenericType();
}
