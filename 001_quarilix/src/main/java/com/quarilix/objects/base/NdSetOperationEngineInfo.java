package com.quarilix.objects.base;

/**
 * Engine information for the set operations (the class providers and queries) of a project.
 */
public interface NdSetOperationEngineInfo extends OperationEngineInfo
{
}
