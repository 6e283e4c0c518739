/*
 * An SRL tree node that both is an entity and holds an expression.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlIndex 
	extends NdPromSrlEntityNode, NdPromSrlExpressionContainer
{
}
