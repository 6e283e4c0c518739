package com.quarilix.template.repository.objects.rules;

/**
 * An SRL instantiation in the SRL tree.
 * 
 */
public interface NdPromSrlInstantiation
	extends NdPromSrlExpression
{
	public NdPromSrlGenericType getSrlGenericType();
	public NdPromSrlInitializer getSrlInitializer();
}
