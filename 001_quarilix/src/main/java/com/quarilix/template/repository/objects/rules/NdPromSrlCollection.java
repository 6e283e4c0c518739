package com.quarilix.template.repository.objects.rules;

/**
 * Set or sequence with SRL expressions.
 * 
 */
public interface NdPromSrlCollection extends NdPromSrlEntityNode,
    NdPromSrlExpressionContainer
{
}
