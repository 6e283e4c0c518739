package com.quarilix.objects.base;

/**
 * The engine that the operations on a project's classes run for.
 */
public interface OperationEngineInfo extends EngineInfo
{
}
