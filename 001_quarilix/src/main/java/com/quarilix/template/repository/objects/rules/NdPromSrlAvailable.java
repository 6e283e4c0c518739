package com.quarilix.template.repository.objects.rules;

/**
 * 
 * Empty element. This indicates the entity is of the built in type.
 * 
 */
public interface NdPromSrlAvailable extends NdPromSrlUnaryExpression
{
}
