/*
 * Marker for SRL tree nodes that serve as generic arguments.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlGenericArg
	extends NdPromSrlEntityNode 
{
}
