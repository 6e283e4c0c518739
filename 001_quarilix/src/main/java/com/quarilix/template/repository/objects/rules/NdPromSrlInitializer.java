package com.quarilix.template.repository.objects.rules;

/**
 * The initializer in the SRL tree.
 * 
 */
public interface NdPromSrlInitializer extends NdPromSrlEntityNode, NdPromSrlStatementsContainer
{
}
