package com.quarilix.template.repository.objects.rules;

/**
 * A lower limit in the SRL tree.
 * 
 */
public interface NdPromSrlLowerLimit
	extends NdPromSrlEntityNode, NdPromSrlExpressionContainer
{
}
