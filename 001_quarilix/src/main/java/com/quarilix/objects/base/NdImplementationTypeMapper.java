package com.quarilix.objects.base;

/**
 * Maps the implementation types of an external system to the types of the object model.
 */
public interface NdImplementationTypeMapper
{
}
