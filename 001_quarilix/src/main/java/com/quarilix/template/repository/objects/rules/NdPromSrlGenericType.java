package com.quarilix.template.repository.objects.rules;

/**
 * A generic type in the SRL tree.
 * 
 */
public interface NdPromSrlGenericType
	extends NdPromSrlEntityNode
{
}
