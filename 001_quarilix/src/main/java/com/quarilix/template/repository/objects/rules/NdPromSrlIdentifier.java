/*
 * An SRL expression that exposes its name through getName.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlIdentifier 
	extends NdPromSrlExpression
{
	public String getName();
}
