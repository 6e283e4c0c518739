package com.quarilix.template.repository.objects.rules;

/**
 * A local named object in the SRL tree.
 * 
 */
public interface NdPromSrlLocalNamedObject
	extends NdPromSrlStatement
{
	public String getObjectName();
	public NdPromSrlGenericType getSrlGenericType();
	public NdPromSrlInitializer getSrlInitializer();
}
