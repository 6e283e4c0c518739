package com.quarilix.template.repository.objects.rules;

/**
 * The initial value for a named object in the SRL tree.
 * 
 */
public interface NdPromSrlInitialValue 
	extends NdPromSrlEntityNode, NdPromSrlExpressionContainer
{
}
