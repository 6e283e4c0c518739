package com.quarilix.template.repository.objects.rules;

/**
 * Body of the function.
 * 
 */
public interface NdPromSrlBody extends NdPromSrlEntityNode,
    NdPromSrlStatementsContainer
{
}
