package com.quarilix.objects.base;

/**
 * The context a rule runs in, handed to conversions and instance mapping.
 */
public interface NdExecutionContext
{
}
