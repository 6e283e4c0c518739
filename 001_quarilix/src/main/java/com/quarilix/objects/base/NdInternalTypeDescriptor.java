package com.quarilix.objects.base;

/**
 * Describes a type internal to the rule engine, one that no external system implements.
 */
public interface NdInternalTypeDescriptor extends NdExternalTypeDescriptor
{
}
