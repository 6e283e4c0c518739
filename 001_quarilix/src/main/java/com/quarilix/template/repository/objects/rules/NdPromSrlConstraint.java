package com.quarilix.template.repository.objects.rules;

/**
 * Full Constraint of a rule.
 * 
 */
public interface NdPromSrlConstraint extends NdPromSrlEntityNode,
    NdPromSrlExpressionContainer
{
}
