package com.quarilix.objects.base;

/**
 * A constraint on the values of an external property.
 */
public interface NdExternalPropertyConstraint
{
}
